/*
 * Detail screen for one library book, whose Record arrives in the intent extra "record". onCreate
 * fills in title, author, publisher and status, hides each empty one and starts loading the cover
 * image. The detail block then comes from one of two paths: a lookup feed parsed by
 * LookUpFeedParser, or the record's own description list. Both paths inflate the same block layout
 * and add one row per detail. Values containing "URL" become links that open in URLWebView, and
 * the block is placed below the gray line.
 */
package com.talredex.Straxis.Library.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.Library.Model.Record;
import com.talredex.Straxis.Library.Parser.LookUpFeedParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LibraryBookDetails extends BaseFrameActivity implements OnFeedRetreivedListener {

  private RelativeLayout detailSection;
  private Record record;
  private boolean isLookUpEnabled;
  private DownloadOrRetreiveTask downloadTask;
  private LookUpFeedParser parser = new LookUpFeedParser();
  private ImageLoader imageLoader;
  /**
   * Cover size depends on screen class: 120x165 on high resolution, 60x83 on low and 80x110
   * otherwise; high resolution is checked first.
   */
  private ImageLoader.ImageConfig librarySize = new ImageLoader.ImageConfig() {

    @Override
    public boolean isFixAspect() {
      return false;
    }

    @Override
    public int getHeight() {
      return (ApplicationController.isHighResolution) ? 165
          : (ApplicationController.isLowResolution) ? 83 : 110;
    }

    @Override
    public int getWidth() {
      return (ApplicationController.isHighResolution) ? 120
          : (ApplicationController.isLowResolution) ? 60 : 80;
    }

  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentPane(R.layout.library_librarybookdetails_main);

    imageLoader = new ImageLoader(this);

    setActivityTitle(R.string.libraryBookDetails);
    detailSection = (RelativeLayout) findViewById(R.id.detailSection);
    record = getIntent().getParcelableExtra("record");
    isLookUpEnabled = getIntent().getBooleanExtra("isLookUpEnabled", false);

    TextView bookTitle = (TextView) findViewById(R.id.bookTitle);
    TextView bookAuthor = (TextView) findViewById(R.id.bookAuthor);
    TextView bookPublisher = (TextView) findViewById(R.id.bookPublisher);
    TextView bookStatus = (TextView) findViewById(R.id.bookStatus);

    bookTitle.setText(record.getBookTitle());

    bookAuthor.setText(record.getAuthor());
    // The text comes from the record, so an empty field hides its view instead of leaving a blank
    // line.
    if (bookAuthor.getText().length() == 0)
      bookAuthor.setVisibility(View.GONE);

    bookPublisher.setText(record.getPublisher());
    if (bookPublisher.getText().length() == 0)
      bookPublisher.setVisibility(View.GONE);

    bookStatus.setText(record.getStatus());
    if (bookStatus.getText().length() == 0)
      bookStatus.setVisibility(View.GONE);
    // Only a case-insensitive "available" turns the status green; other statuses keep the layout
    // colour.
    if (record.getStatus().equalsIgnoreCase("available"))
      bookStatus.setTextColor(getResources().getColor(R.color.solid_dark_green));

    ImageView bookCover = (ImageView) findViewById(R.id.bookCover);
    bookCover.setTag(record.getImageURL());
    // An empty URL skips loading, but the tag has still been set just above.
    if (record.getImageURL().length() > 0) {
      imageLoader.displayImage(record.getImageURL(), this, bookCover, librarySize);
    }

    // The lookup runs only when the intent enables it and the call number is longer than 3
    // characters: "QA7" shows the description, while "QA76" fetches the feed.
    if (!isLookUpEnabled)
      processDescription();
    else {
      if (record.getCallNumber().length() > 3)
        retreiveFeed();
      else
        processDescription();
    }
  }

  /* This function will check for the availability of library details feed
   * and checks whether parameter has to be attached to the url based on the
   * client flag*/
  private void retreiveFeed() {

    String detailFeed = getString(R.string.libraryBookDetailsFeed);
    // With an empty feed resource, nothing is requested and no detail block is added.
    if (detailFeed.length() > 0) {

      ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
      // The resource must equal "true" exactly; then the book id is sent as b, otherwise the call
      // number is sent as c.
      if (getString(R.string.libraryLookUpThroughBookID).equals("true"))
        data.add(new BasicNameValuePair("b", record.getBookid()));
      else
        data.add(new BasicNameValuePair("c", record.getCallNumber()));
      String url = Utils.buildFeedUrl(this, R.string.libraryBookDetailsFeed,data);

      downloadTask = new DownloadOrRetreiveTask(this, "Library_Lookup", null, url, parser, true,
          this);
      // Cache mode is off, so the lookup is requested fresh.
      downloadTask.setCacheMode(false);
      downloadTask.execute();

    }

  }

  @Override
  public void onFeedRetrevied(int statusCode) {

    // Any status other than 200 shows the no-network dialog and adds no block.
    if (statusCode == HttpStatus.SC_OK) {
      // An empty result falls back to the record's own description.
      if (parser.getData().isEmpty()) {
        progressBar.setVisibility(View.GONE);
        processDescription();
        progressBar.setVisibility(View.GONE);

      } else {
        processData();
      }

    } else {
      progressBar.setVisibility(View.GONE);
      showDialog(DIALOG_NO_NET);

    }

  }

  /* To form the display items in the view from the returned xml data */
  private void processData() {

    LayoutInflater factory = LayoutInflater.from(this);
    View inflatedView = factory.inflate(R.layout.library_librarybookdetails_block, null);
    TextView title = (TextView) inflatedView.findViewById(R.id.hoursBlockTitle);
    title.setText(getString(R.string.libraryDetailsSubheader));

    LinearLayout detailTable = (LinearLayout) inflatedView.findViewById(R.id.blockTable);

    for (Record.Detail detail : parser.getData()) {
      View rowView;
      // Here the row layout follows the parser's multi-line flag, while processDescription decides
      // by value length.
      if (detail.isMultiLine())
        rowView = factory.inflate(R.layout.library_librarybookdetails_multirow, null);
      else
        rowView = factory.inflate(R.layout.library_librarybookdetails_row, null);

      TextView cell1 = (TextView) rowView.findViewById(R.id.dayCell);
      cell1.setText(detail.getName());

      TextView cell2 = (TextView) rowView.findViewById(R.id.timeCell);
      if (detail.getValue().contains("URL"))
        cell2.setText(getClickableSpannable(detail.getValue()));
      else
        cell2.setText(detail.getValue());

      // Needed so that taps on a URLSpan reach its onClick; it is set on every value cell.
      cell2.setMovementMethod(LinkMovementMethod.getInstance());
      detailTable.addView(rowView);
    }

    title.setBackgroundResource(R.drawable.libraryhoursheader_open);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The block is full width and placed below the gray line inside detailSection.
    lp.addRule(RelativeLayout.BELOW, R.id.grayline);
    detailSection.addView(inflatedView, lp);
    progressBar.setVisibility(View.GONE);
  }
  
  private SpannableStringBuilder getClickableSpannable(final String value) {
	  
	  // A value that contains "URL" but no "http" is returned as plain text without a link.
	  final int underlineStartIndex = value.indexOf("http");
	  if (underlineStartIndex < 0)
	    return new SpannableStringBuilder(value);
		   
	   // For a value "URL: http..." indexOf returns 5, so the span and its target both run from
	   // index 5 to the end of the string.
	   SpannableStringBuilder stringBuilder = new SpannableStringBuilder(value);
	   
	   URLSpan urlSpan = new URLSpan(value.substring(underlineStartIndex)) {
	      // Overrides the default URLSpan action, so the link opens in URLWebView.
	      @Override
	      public void onClick(View widget) {
	        
	        Intent i = new Intent(LibraryBookDetails.this, URLWebView.class);
	        i.putExtra("Link", value.substring(underlineStartIndex));
	        i.putExtra("Callingfrom", "Library");
	        i.putExtra("Title", "Library");
	        startActivity(i);
	      }
	   };
	   
	   // A flag value of 0 adds no extra span flags.
	   stringBuilder.setSpan(urlSpan, underlineStartIndex, stringBuilder.length(), 0);
	   return stringBuilder;
	}

  /*
   * This function loads the display section of the status fetched from description 
   * method of the record 
   * */
  private void processDescription() {
    LayoutInflater factory = LayoutInflater.from(this);
    View inflatedView = factory.inflate(R.layout.library_librarybookdetails_block, null);
    TextView title = (TextView) inflatedView.findViewById(R.id.hoursBlockTitle);
    title.setText(getString(R.string.libraryDetailsSubheader));

    LinearLayout detailTable = (LinearLayout) inflatedView.findViewById(R.id.blockTable);

    // Builds the same rows as processData, but from the record already in hand, so no network
    // request is needed.
    for (Record.Detail detail : record.getDescription()) {
      String name = detail.getName();
      String value = detail.getValue();

      View rowView;
      // Values longer than 50 characters use the multi-line row; a value of exactly 50 stays on a
      // single-line row.
      if (value.length() > 50)
        rowView = factory.inflate(R.layout.library_librarybookdetails_multirow, null);
      else
        rowView = factory.inflate(R.layout.library_librarybookdetails_row, null);

      TextView cell1 = (TextView) rowView.findViewById(R.id.dayCell);
      cell1.setText(name);

      TextView cell2 = (TextView) rowView.findViewById(R.id.timeCell);
      if (detail.getValue().contains("URL"))
        cell2.setText(getClickableSpannable(detail.getValue()));
      else
        cell2.setText(detail.getValue());
      
      cell2.setMovementMethod(LinkMovementMethod.getInstance());

      detailTable.addView(rowView);
    }

    title.setBackgroundResource(R.drawable.libraryhoursheader_open);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.BELOW, R.id.grayline);
    detailSection.addView(inflatedView, lp);
    progressBar.setVisibility(View.GONE);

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
