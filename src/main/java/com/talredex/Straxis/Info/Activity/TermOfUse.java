package com.talredex.Straxis.Info.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.Info.Parser.TermofUseHandeler;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

import org.apache.http.HttpStatus;

/**
 * This Activity class handles the feed request for terms of use and does the
 * parsing of the feed response for byte array to TextView update.
 */
public class TermOfUse extends BaseFrameActivity implements OnFeedRetreivedListener {

  private TextView term;
  private DownloadOrRetreiveTask downloadTask;
  ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
  TermofUseHandeler termsParser = new TermofUseHandeler();
  String data;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentPane(R.layout.info_termsofuse_main);

    setActivityTitle(R.string.currentterms);
    term = (TextView) findViewById(R.id.text);

    // Focus is enabled on the text only when
    // accessibility is on.
    if (((ApplicationController) getApplicationContext()).isAccessibilityEnabled()) {
      Utils.enableFocus(this, term);
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // The feed is requested on every resume, but the check inside skips the download once the
    // parser already holds data.
    retreiveFeed();
  }

  /**
   * Download the XML feed on a different thread or if exists in cache it
   * retrieves the cached xml
   */
  private void retreiveFeed() {
    progressBar.setVisibility(View.VISIBLE);
    // The parser instance lives with the activity, so returning from another screen reuses the
    // parsed terms instead of downloading again.
    if (termsParser.getParsedData() != null && termsParser.getParsedData().size() != 0)
      onFeedRetrevied(HttpStatus.SC_OK);
    else {
      downloadTask = new DownloadOrRetreiveTask(this, "terms", null, Utils.buildFeedUrl(this,
          R.string.termsOfUseFeed), termsParser, true, this);
      // Caching is turned off, so each download goes to the network.
      downloadTask.setCacheMode(false);
      downloadTask.execute();
    }
  }

  /**
   * Displays the TermofUseHandeler Data
   */
  private void setData() {

    list = termsParser.getParsedData();
    // The text comes from the list's toString form, for example "[[text]]", with Windows line
    // breaks normalised to "\n".
    String Address = list.toString().trim().replace("\r\n", "\n");

    // The list's brackets ("[[" and "]]") are cut, so the whole text shows.
    data = Address.substring(2, Address.length() - 2);

    term.setText(data.toString().trim());
    progressBar.setVisibility(View.GONE);

  }

  @Override
  public void onFeedRetrevied(int statusCode) {
    if (statusCode == HttpStatus.SC_OK) {
      // A successful response with no CURRENTTERMS block shows DIALOG_NO_DATA rather than an empty page.
      if (termsParser.getParsedData().size() == 0) {
        progressBar.setVisibility(View.GONE);
        showDialog(DIALOG_NO_DATA);
      } else {
        setData();
      }
    } else {
      progressBar.setVisibility(View.GONE);
      showDialog(DIALOG_NO_NET);
    }
  }

  @Override
  protected void onNoDataDialogOKClicked() {
    // Confirming the no-data dialog tries again from the start.
    retreiveFeed();
  }

  @Override
  protected void onForwardButtonPressed(View v) {
    // Does nothing
  }

  @Override
  protected void onBackButtonPressed(View v) {
    finish();
  }

}
