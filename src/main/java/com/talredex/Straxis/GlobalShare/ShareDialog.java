/*
 * Presents a list dialog of sharing targets for the data supplied by a ShareDataProvider and
 * routes the chosen entry to one handler. The constructor fixes the list once from the provider's
 * enable flags and always ends it with More. getShareDialog binds that list to an AlertDialog
 * through an adapter, and its click listener maps the picked position back to the entry's name to
 * choose the handler. Facebook and Twitter go through in-app classes, while email, SMS and More
 * hand the data to other apps by Intent. showDialog builds the dialog once and reuses it, and
 * dismissDialog closes it only if it is showing.
 */
package com.talredex.Straxis.GlobalShare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.GlobalShare.Model.SharingService;
import com.talredex.Straxis.GlobalShare.Services.Facebook.FacebookShare;
import com.talredex.Straxis.GlobalShare.Services.Twitter.TwitterShare;
import com.talredex.Straxis.R;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    
    private ArrayList<SharingService> sharingServices;
    private Activity activity;
    private ShareDataProvider dataProvider;
    private AlertDialog dialog;
    private boolean isAccessibilityEnabled;

    public ShareDialog(Activity activity, ShareDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        this.activity = activity;
        
        // The order of additions sets the row order: Facebook, Twitter, Email, Text, then More. A
        // service the provider disables gets no row, so row positions shift with the flags.
        sharingServices = new ArrayList<SharingService>();

        if (dataProvider.isFacebookEnabled())
            sharingServices.add(new SharingService(R.drawable.action_facebook, "Facebook"));
        if(dataProvider.isTwitterEnabled())
            sharingServices.add(new SharingService(R.drawable.action_twitter, "Twitter"));
        if(dataProvider.isEmailEnabled())
            sharingServices.add(new SharingService(R.drawable.action_email, "Email"));
        if(dataProvider.isSMSEnabled())
            sharingServices.add(new SharingService(R.drawable.action_sms, "Text"));
        
        // Assumes the Application object is an ApplicationController; any other class makes this
        // cast throw. The flag is read once here and used for every row the adapter draws.
        isAccessibilityEnabled = ((ApplicationController)activity.getApplicationContext()).isAccessibilityEnabled();
        
        // Always show "More"
        sharingServices.add(new SharingService( R.drawable.action_more, "More" ));
    }

    public AlertDialog getShareDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        builder.setTitle(dataProvider.getDialogTitle());
        builder.setAdapter(new SharingServiceListAdapter(this.activity, sharingServices), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position indexes the same list the adapter shows, and dispatch matches on
                // the display name, so a name changed in the constructor must be changed here too.
                // Facebook is matched ignoring case, the others exactly.
                if (sharingServices.get(which).nameService.equalsIgnoreCase("Facebook")) {
                    onFaceBookClicked();
                } else if( sharingServices.get(which).nameService.equals("Twitter")) {
                    onTwitterClicked();
                } else if( sharingServices.get(which).nameService.equals("Email")) {
                    onEmailClicked();
                } else if( sharingServices.get(which).nameService.equals("Text")) {
                    onSMSClicked();
                } else if( sharingServices.get(which).nameService.equals( "More")) {
                    onMoreClicked();
                }
            }
        });
        
        builder.setInverseBackgroundForced(true);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        return dialog;
    }
    
    public void showDialog() {
        // The dialog is created on the first call and cached, so later calls show the title and
        // list from that first build.
        if (this.dialog == null) {
            this.dialog = getShareDialog();
        }
        if( this.sharingServices.size() > 0) {
            this.dialog.show();
        }
    }
    
    public void dismissDialog() {
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }
    }

    private class SharingServiceListAdapter extends ArrayAdapter<SharingService> {

        Context context;

        SharingServiceListAdapter(Context context, List<SharingService> items) {
            super(context, R.layout.globalshare_servicelist_row, items);

            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new one otherwise;
            // icon and label are set on every call so a recycled row shows the right service.
            View row = convertView;
            
            if (row == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.globalshare_servicelist_row, null);
            }
            
            // With accessibility on, each row is made focusable and given the textimage_selector
            // background.
            if( isAccessibilityEnabled ) {
                row.setFocusable(true);
                row.setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.textimage_selector) );
            }
            
            ImageView icon = (ImageView) row.findViewById(R.id.imgIconService);
            TextView textViewService = (TextView) row.findViewById(R.id.textViewService);

            icon.setImageDrawable(context.getResources().getDrawable(getItem(position).icon));
            textViewService.setText(getItem(position).nameService);

            return row;
        }
    }
    
// ONCLICK'S
    
    private void onFaceBookClicked() {
        // A new FacebookShare is created per click, so each share runs its own authorization.
        FacebookShare facebook = new FacebookShare(activity);
        facebook.postData(dataProvider.getData());
    }
    
    private void onEmailClicked() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, dataProvider.getData().getEmailSubject());
        i.putExtra(android.content.Intent.EXTRA_TEXT, dataProvider.getData().getEmailBody());
        // The message/rfc822 type limits the chooser to apps that handle email, and createChooser
        // shows the picker even when only one app matches.
        i.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(i, "Send mail..."));
    }
    
    private void onTwitterClicked() {
        // Passes the fields as separate string extras under "ShareData.<field>" keys, which
        // TwitterShare must read by the same names; the email subject and body are not sent.
        Intent twitterIntent = new Intent( activity, TwitterShare.class );
        
        if( dataProvider.getData().getName() != null ) twitterIntent.putExtra("ShareData.name", dataProvider.getData().getName());
        if( dataProvider.getData().getUrlResource() != null ) twitterIntent.putExtra("ShareData.urlResource", dataProvider.getData().getUrlResource());
        if( dataProvider.getData().getUrlImgThumbnail() != null ) twitterIntent.putExtra("ShareData.urlImgThumbnail", dataProvider.getData().getUrlImgThumbnail());
        if( dataProvider.getData().getCaption() != null ) twitterIntent.putExtra("ShareData.caption", dataProvider.getData().getCaption());
        if( dataProvider.getData().getDescription() != null ) twitterIntent.putExtra("ShareData.description", dataProvider.getData().getDescription());
        if( dataProvider.getData().getMessage() != null ) twitterIntent.putExtra("ShareData.message", dataProvider.getData().getMessage());
        if( dataProvider.getData().getTwitterMessage() != null ) twitterIntent.putExtra("ShareData.twitterMessage", dataProvider.getData().getTwitterMessage());
        
        activity.startActivity( twitterIntent );
    }

    private void onSMSClicked() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW on a bare sms: URI opens a messaging app with no recipient, prefilled
        // through sms_body with the short Twitter message rather than the email body.
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", dataProvider.getData().getTwitterMessage());
        activity.startActivity(sendIntent);
    }

    private void onMoreClicked() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, dataProvider.getData().getEmailSubject());
        i.putExtra(Intent.EXTRA_TEXT, dataProvider.getData().getEmailBody());
        // The text/plain type lets any app that accepts shared text appear in the chooser, which
        // is titled with the dialog title.
        i.setType("text/plain");
        activity.startActivity(Intent.createChooser(i, dataProvider.getDialogTitle()));
    }
}
