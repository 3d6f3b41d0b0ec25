package com.talredex.Straxis.Info.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Common.ShareAppData;
import com.talredex.Straxis.GlobalShare.ShareDialog;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;

import java.util.Calendar;

/**
 * This Activity Class handles events for Info section and all its sub views.
 */
public class Info extends BaseFrameActivity {
  private TableRow sharerow;
  private TableRow aboutrow;
  private TableRow emailrow;
  private ShareDialog shareAppDialog;
  private TextView copyline, emailof, webof;
  private ImageView background;
  private String subject;
  private String body;
  private Activity context;

  /**
   * Shared by all three rows; each branch matches one of the row ids wired in onCreate.
   */
  private View.OnClickListener showListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      if (v.getId() == R.id.row1) {
        // shareAppDialog is assigned at the end of onCreate, which finishes before any click can
        // be delivered.
        shareAppDialog.showDialog();
      } else if (v.getId() == R.id.row2) {
        Intent termofuse = new Intent(Info.this, TermOfUse.class);
        startActivityForResult(termofuse, 0);
      } else if (v.getId() == R.id.row3) {

        // Opens a chooser over apps that handle RFC 822 messages, with only the recipient filled
        // in from resources.
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.email_address)});
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, getString(R.string.email)));

      }

    }

  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentPane(R.layout.info_info_main);
    context = this;
    setActivityTitle(R.string.information);

    background = (ImageView) findViewById(R.id.background);

    sharerow = (TableRow) findViewById(R.id.row1);
    aboutrow = (TableRow) findViewById(R.id.row2);
    emailrow = (TableRow) findViewById(R.id.row3);

    sharerow.setOnClickListener(showListener);
    aboutrow.setOnClickListener(showListener);
    emailrow.setOnClickListener(showListener);


    subject = getResources().getString(R.string.subject);
    body = getResources().getString(R.string.body);

    copyline = (TextView) findViewById(R.id.copyright);

    String currentYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));

    copyline.setText(getString(R.string.copysym) + currentYear + " " + getString(R.string.copyright));

    emailof = (TextView) findViewById(R.id.emailof);
    webof = (TextView) findViewById(R.id.webof);

    // The flag is compared to "1" ignoring case; any other value, including an empty one, takes
    // the else branch and keeps both links.
    if (getString(R.string.hobsons).equalsIgnoreCase("1")) {
      emailof.setVisibility(View.GONE);
      webof.setVisibility(View.GONE);
      background.setBackgroundDrawable(getResources().getDrawable(R.drawable.about_cobrand_hobsons));
    } else {
      emailof.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = new Intent(android.content.Intent.ACTION_SEND);
          i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.email_address)});
          i.setType("message/rfc822");
          startActivity(Intent.createChooser(i, getString(R.string.email)));
        }
      });

      webof.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // URLWebView reads the Link, Callingfrom and Title extras; this opens the web link
          // resource under the Details title.
          Intent i = new Intent(Info.this, URLWebView.class);
          i.putExtra("Link", getString(R.string.weblink));
          i.putExtra("Callingfrom", "Info");
          i.putExtra("Title", "Details");
          startActivity(i);
        }
      });
    }

    Utils.enableFocus(this, emailof);

    Utils.enableFocus(this, webof);

    Utils.enableFocus(this, copyline);

    Utils.enableFocus(this, sharerow);

    Utils.enableFocus(this, aboutrow);

    Utils.enableFocus(this, emailrow);

    // Built with this activity as context, and it must exist before the share row is tapped.
    ShareAppData shareAppData = new ShareAppData(context);
    shareAppDialog = new ShareDialog(context, shareAppData);

  }

  @Override
  protected void onForwardButtonPressed(View v) {
    // Does nothing
  }

  @Override
  protected void onBackButtonPressed(View v) {
    // Back closes this screen, while forward does nothing.
    finish();
  }
}
