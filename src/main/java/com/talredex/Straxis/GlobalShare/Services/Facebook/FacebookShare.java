/*
 * Posts a ShareData item to Facebook in two steps. postData first forces an authorization dialog
 * asking for the publish_stream permission, and only when that completes does it open the
 * stream.publish dialog with parameters built by createData. The Facebook client is created from
 * the app id string resource and used with the calling Activity for both dialogs. Authorization
 * errors from Facebook are only logged, and cancellation does nothing.
 */
package com.talredex.Straxis.GlobalShare.Services.Facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.talredex.Straxis.GlobalShare.Model.ShareData;
import com.talredex.Straxis.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShare {
    protected final static String TAG = "FacebookShare";
    private Facebook facebook;
    private Activity activity;

    public FacebookShare(Activity activity) { 
        this.activity = activity; 
        activity.getApplicationContext().getString( R.string.cancel );
        this.facebook = new Facebook( this.activity.getApplicationContext().getString( R.string.facebook_app_id ) );
    }

    public void postData(final ShareData data) {
        // FORCE_DIALOG_AUTH forces the dialog-based login flow; data is final so the callback
        // below can still read it after the asynchronous login finishes.
        facebook.authorize(activity, new String[] { "publish_stream" }, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
            public void onFacebookError(FacebookError error) {
                Log.d( TAG, "Error " + error.toString() );
            }
            
            public void onError(DialogError error) { }

            public void onComplete(Bundle values) {
                Log.d( TAG, "Completed Auth" );
                FacebookShare.this.facebook.dialog(activity, "stream.publish", createData(data), new PostDialogListener());
            }

            public void onCancel() { }
        });
    }

    private class PostDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            
        }

        public void onFacebookError(FacebookError error) { 
            
        }

        public void onError(DialogError e) {
            
        }

        public void onCancel() {
        }
    }

    /**
     * Builds the stream.publish parameters: an optional message plus an attachment JSON string
     * holding name, href, caption, description and a one-item media array for the thumbnail.
     */
    private Bundle createData(ShareData data) {

        JSONObject attachment = new JSONObject();
        try {
            if (data.getName() == null) {
                throw new JSONException("No Name For Attachment");
            } else {
                attachment.put("name", data.getName());

                if (data.getUrlResource() != null) {
                    attachment.put("href", data.getUrlResource());
                }

                if (data.getCaption() != null) {
                    attachment.put("caption", data.getCaption());
                }

                if (data.getDescription() != null) {
                    attachment.put("description", data.getDescription());
                }

                if (data.getUrlImgThumbnail() != null) {
                    JSONObject media = new JSONObject();
                    media.put("type", "image");
                    media.put("src", data.getUrlImgThumbnail());

                    // The media link prefers the resource URL when it has more than one character
                    // and otherwise points back at the thumbnail image itself, so an empty
                    // resource URL gives href equal to src.
                    if (data.getUrlResource() != null && data.getUrlResource().length() > 1) {
                        media.put("href", data.getUrlResource());
                    } else {
                        media.put("href", data.getUrlImgThumbnail());
                    }
                    JSONArray mediaArray = new JSONArray();
                    mediaArray.put(0, media);
                    attachment.put("media", mediaArray);
                }
            }
        } catch (JSONException e) {
            // Any JSON failure drops the whole attachment rather than sending a partial one; the
            // message is still posted on its own.
            Log.e(TAG, "Creating FB Attachment failed " + e.toString() );
            attachment = null;
        }

    // The bundle is returned whether or not the attachment survived, so the publish dialog opens
    // either way.
    Bundle params = new Bundle();
        if (data.getMessage() != null) {
        params.putString("message", data.getMessage());
        }
        if (attachment != null) {
            params.putString("attachment", attachment.toString());
        }

        return params;
    }
    
}
