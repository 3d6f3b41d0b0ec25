/*
 * Library contact screen whose five text lines come from the layout, with empty ones hidden. Taps
 * open an email chooser, a staff directory page in URLWebView, or the campus map focused on the
 * library's building.
 */
package com.talredex.Straxis.Library.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.WebView.Activity.URLWebView;
import com.talredex.Straxis.XCampusMap.Activity.CampusMap;

public class LibraryContact extends BaseFrameActivity {



  public BottomBar bb;

  /**
   * Shared by the third and fourth contact lines; it opens CampusMap in map mode 1 with campus and
   * building ids taken from resources.
   */
  private View.OnClickListener mapListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      
      Intent i = new Intent(LibraryContact.this, CampusMap.class);
      i.putExtra("MapMode", 1);
      i.putExtra("CampusID", getString(R.string.libraryCampusID));
      i.putExtra("BuidingID", getString(R.string.libraryBuidingID));
      startActivityForResult(i, 0);
    }

  };

  private View.OnClickListener emailListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      // Only the recipient is filled in; the chooser lists apps that handle RFC 822 messages.
      Intent i = new Intent(android.content.Intent.ACTION_SEND);
      i.putExtra(android.content.Intent.EXTRA_EMAIL,
          new String[] {getString(R.string.libraryContactEmailAddress)});
      i.setType("message/rfc822");
      startActivity(Intent.createChooser(i, getString(R.string.email)));

    }

  };

  private View.OnClickListener webListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      Intent i = new Intent(LibraryContact.this, URLWebView.class);
      i.putExtra("Link", getString(R.string.libraryContactDirectoryLink));
      i.putExtra("Callingfrom", "Library");
      i.putExtra("Title", "Details");
      startActivity(i);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentPane(R.layout.library_librarycontact_main);
    setActivityTitle(R.string.librarycontactheading);

    // The email and staff entries always get listeners, unlike the numbered lines, which may be
    // hidden.
    findViewById(R.id.contactEmailData).setOnClickListener(emailListener);
    findViewById(R.id.contactStaffData).setOnClickListener(webListener);

    TextView line1 = (TextView) findViewById(R.id.libraryContact1);
    // The lines hold layout text, so a blank one is collapsed instead of leaving a gap.
    if (line1.getText().length() == 0)
      line1.setVisibility(View.GONE);

    TextView line2 = (TextView) findViewById(R.id.libraryContact2);
    if (line2.getText().length() == 0)
      line2.setVisibility(View.GONE);

    TextView line3 = (TextView) findViewById(R.id.libraryContact3);
    if (line3.getText().length() == 0)
      line3.setVisibility(View.GONE);

    // Attached even if the line was hidden just above; a view set to GONE receives no taps.
    line3.setOnClickListener(mapListener);

    TextView line4 = (TextView) findViewById(R.id.libraryContact4);
    if (line4.getText().length() == 0)
      line4.setVisibility(View.GONE);

    line4.setOnClickListener(mapListener);
    
    // The fifth line gets no listener.
    TextView line5 = (TextView) findViewById(R.id.libraryContact5);
    if (line5.getText().length() == 0)
      line5.setVisibility(View.GONE);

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
