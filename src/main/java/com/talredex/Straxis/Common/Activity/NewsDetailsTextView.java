/*
 * Shows one news article in plain text views, taken either from the intent's extras or, when the
 * intent carries a guid, from a download of that single item from a feed URL. onCreate builds the
 * layout once. onResume, which also runs after onNewIntent has swapped the intent, decides between
 * fetching and showing. A fetch ends in onFeedRetrevied, which fills the string fields through
 * parseData and then calls setDataToViews. The same fields feed the share dialog through getData,
 * and the full-story button opens the link as a PDF download, a media intent or an in-app web
 * page.
 */
package com.talredex.Straxis.Common.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Listeners.BackButtonListener;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.GlobalShare.Model.ShareData;
import com.talredex.Straxis.GlobalShare.ShareDataProvider;
import com.talredex.Straxis.GlobalShare.ShareDialog;
import com.talredex.Straxis.NewsFeedParser.Model.NewsItem;
import com.talredex.Straxis.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.Utils.DownloadPdfTask;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpStatus;

/**
 * Serves as its own ShareDataProvider for the share dialog and passes itself to the download task
 * as well.
 */
public class NewsDetailsTextView extends BaseActivity implements
		ShareDataProvider, OnFeedRetreivedListener 
{

	/**
	 * Article fields, filled from the extras in onCreate and overwritten by parseData after a guid
	 * fetch. setDataToViews, getData and the full-story button read them.
	 */
	private String strDescription = null;
	private String strTitle = null;
	private String strPubDate = null;
	private String strLink = null;
	private String strContent = null;
	private String strTitleName = null;
	/**
	 * Guid from the latest intent, re-read on every resume and also handed to BackButtonListener
	 * by the back arrow.
	 */
	private String strGUID;
	private boolean isGUIDSet;
	/**
	 * Same values as BaseTabContentView's ids; showDialog in onFeedRetrevied and the switch in
	 * onCreateDialog must agree on them.
	 */
	private final static int DIALOG_NO_DATA = 0;
	private final static int DIALOG_NO_NET = 1;
	private DownloadOrRetreiveTask downloadTask;
	private NewsFeedParser parser;
	private String strFeedURL;
	private ShareDialog shareDialog;
	View newscontentview, inflatedTopView, inflatedBottomView;
	/**
	 * Limit passed to ShareData.getShortenedName when building the Twitter message.
	 */
	private final static int MAX_NAME_LENGTH = 100;
	TextView tvTitleName;
	private View progressBar;
	/**
	 * C2DM_ID is the notification id cancelled in onResume.
	 */
	int pos = 0;private final static int C2DM_ID = 9999;

	public int Res_id = 0;

	private BottomBar bb;
	/**
	 * Reads the extras with no null check, so the starting intent must carry a Bundle; a missing
	 * key just leaves its field null.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		strDescription = extras.getString("Des");
		strTitle = extras.getString("Title");
		strPubDate = extras.getString("PubDate");
		strLink = extras.getString("Link");
		strContent = extras.getString("Content");
		strTitleName = extras.getString("TitleBarName");

		// layout
		// inflate the main news details layout
		// get the main relative layout
		RelativeLayout relativeLayout = new RelativeLayout(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View inflatedView = inflater.inflate(
				R.layout.common_newsdetailstextview_main, null);

		/*
		 * Params for the main layout : aligned to the top, leaving room for the bottom bar
		 */
		RelativeLayout.LayoutParams Rlp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		Rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// 40 dp converted to pixels for this screen, e.g. 80 px at density 2.0. It becomes the
		// main view's bottom margin, so the content ends where the bottom-aligned BottomBar
		// begins.
		int bottomBarHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources()
						.getDisplayMetrics());

		Rlp1.bottomMargin = bottomBarHeight;
		relativeLayout.addView(inflatedView, Rlp1);

		// Inflate the bottombar as a view.
		bb = new BottomBar(this);
		
		
		Utils.enableFocusToBB(this, bb);
		
		/*
		 * params for bottomBar
		 */

		RelativeLayout.LayoutParams Rlp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		Rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(bb, Rlp2);

		
		// Must come before the findViewById calls below, which search the content view set here.
		setContentView(relativeLayout);
		// Both arguments are this activity, which implements ShareDataProvider.
		shareDialog = new ShareDialog(this, this);

		ImageView shareButton = (ImageView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				shareDialog.showDialog();
			}
		});
		Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
		progressBar = findViewById(R.id.Progress);
		ImageView leftarrow = (ImageView) findViewById(R.id.leftarrow);
		leftarrow.setOnClickListener(backButtonListener);
		TextView tvTitle = (TextView) findViewById(R.id.Title);
		tvTitle.setText(strTitleName);
		setTitle(strTitleName);
		
	}

	/**
	 * Runs on first start and on every return, so a guid intent is downloaded again each time the
	 * activity comes back to the foreground.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(C2DM_ID);

        // Read here rather than in onCreate so that an intent delivered through onNewIntent takes
        // effect.
        strGUID = getIntent().getExtras().getString("guid");
        strFeedURL = getIntent().getExtras().getString("feedURL");

        // A missing guid or one of three characters or fewer counts as unset; the fields read in
        // onCreate are then shown as they are.
        if (strGUID != null && strGUID.length() > 3) 
        {
            isGUIDSet = true;
        } 
        else 
        {
            isGUIDSet = false;
        }

        if (isGUIDSet) 
        {
            retrieveFeed();
        } 
        else 
        {
            setDataToViews();
        }
	}
    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the first intent and its
        // old guid.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Asks a download still in flight to stop once the activity is gone.
        if (downloadTask != null)
        {
            downloadTask.cancel(true);
        }
    }

    private void retrieveFeed() 
    {
        progressBar.setVisibility(View.VISIBLE);
        // A fresh parser for each attempt, so onFeedRetrevied never reads news left over from an
        // earlier try.
        parser = new NewsFeedParser();
        // The guid goes on a copy, so a retry from the no-data dialog asks for it only once.
        String strGUIDFeedURL = strFeedURL + "&guid=" + strGUID;
        downloadTask = new DownloadOrRetreiveTask(this, "C2DM_News", null,
                                                  strGUIDFeedURL, parser, false, this);
        downloadTask.setCacheMode(false);
        downloadTask.execute();
    }
    private void parseData() 
    {
        // Takes only the first item; onFeedRetrevied calls this only after checking that the list
        // is not empty.
        NewsItem item = parser.getNews().get(0);
        strDescription = item.getDescription();
        strTitle = item.getTitle();
        strPubDate = item.getPubDate();
        strLink = item.getLink();
        strContent = item.getContent();
    }

    private void setDataToViews() 
    {

    	TextView tvDescription = (TextView) findViewById(R.id.Description);
		tvDescription.setVisibility(View.VISIBLE);
		TextView tvPubTime = (TextView) findViewById(R.id.pubtime);
        	tvPubTime.setVisibility(View.VISIBLE);
        
		TextView textViewContent = (TextView) findViewById(R.id.Content);
		
		// Non-empty content wins over the description. Whichever text is shown becomes the focus
		// target below the time and gets its own shim view, while the other text and shim are
		// hidden.
		if (strContent != null && !strContent.equalsIgnoreCase(""))
		{
			tvPubTime.setNextFocusDownId(R.id.Content);
			textViewContent.setText(strContent);
			textViewContent.setContentDescription(strContent);
			textViewContent.setVisibility(View.VISIBLE);
			tvDescription.setVisibility(View.GONE);
			findViewById(R.id.shimdesc).setVisibility(View.GONE);
			findViewById(R.id.shimcontent).setVisibility(View.VISIBLE);
		}
		else
		{
			tvPubTime.setNextFocusDownId(R.id.Description);
			tvDescription.setText(strDescription);
			tvDescription.setVisibility(View.VISIBLE);
			textViewContent.setVisibility(View.GONE);
			findViewById(R.id.shimcontent).setVisibility(View.GONE);
			findViewById(R.id.shimdesc).setVisibility(View.VISIBLE);
		}

		tvTitleName = (TextView) findViewById(R.id.NewsTitle);
		tvTitleName.setText(strTitle);
		tvTitleName.setVisibility(View.VISIBLE);

		TextView tvDate = (TextView) findViewById(R.id.pubdate);

		tvDate.setVisibility(View.VISIBLE);
		String newsDate = getDateString(strPubDate.toString().trim());
		tvDate.setText(newsDate);

		tvDate.setTextColor(Color.GRAY);

		// Date text is everything up to and including the fourth space; the time is the token
		// after it, converted to 12-hour form.
		// A date without a time leaves the time empty, as in NewsDetailsWebView.
		try {
		// E.g. "W, D M Y 14:30:00 Z" gives the date "W, D M Y " and the time "02:30 PM". With no
		// time token, getAmPmTimeString parses an empty string and throws NumberFormatException,
		// which the catch swallows, so setText is skipped.
		String newsTime = getAmPmTimeString(getTimeString(strPubDate.toString()
				.trim()));
		tvPubTime.setText(newsTime);
		tvPubTime.setTextColor(Color.GRAY);
		} catch (Exception e) {
		}

		findViewById(R.id.fullstory).setOnClickListener(fullStoryButtonListener);

		// Setting focus on each view so that the Cursor is always on these
		// gievn views.
		Utils.enableFocus(this, tvDate);
		Utils.enableFocus(this, tvDescription);
		Utils.enableFocus(this, tvTitleName);
		Utils.enableFocus(this, tvPubTime);
		Utils.enableFocus(this, textViewContent);

	}



	/**
	 * Turns tagged text into plain paragraphs for sharing. Each run from a '<' to the next '>' is
	 * dropped, and a '<' with no later '>' drops only itself. Null gives an empty string.
	 */
	public String getDesString(String str) 
	{
		if (str == null) 
			return "";
		
		StringBuffer unwanted = new StringBuffer();
		StringBuffer wanted = new StringBuffer();

		for (int i = 0; i < str.length(); i++) 
		{
			char ch = str.charAt(i);

			if (ch == '<') 
			{
				unwanted.append(ch);
				for (int j = i + 1; j < str.length(); j++) 
				{
					ch = str.charAt(j);
					unwanted.append(ch);

					if (ch == '>') 
					{
						i = j;
						break;
					}
				}
			} else 
			{
				wanted.append(ch);
			}

		}

		// Runs of spaces, tabs, CRs and form feeds become one space, a space after a newline is
		// removed, and every line break ends up as exactly one blank line. E.g. "<p>a  b</p>\n c"
		// becomes "a b\n\nc".
		String b = wanted.toString().replaceAll("[ \t\r\f]+", " ");
		b = b.replaceAll("\n ", "\n");
		b = b.replaceAll("\n", "\n\n");
		b = b.replaceAll("\n{2,}", "\n\n");
		return b.trim();
	}

	/**
	 * Percent-encodes only '%', ''', '#' and '?' and copies every other char. Each char is handled
	 * once, so a '%' produced by an escape is never encoded again; e.g. "50%?" becomes "50%25%3f".
	 * A null argument throws NullPointerException.
	 */
	public String getContentString(String str)
	{
		StringBuilder buf= new StringBuilder(str.length());
		char[] c = str.toCharArray();
		for(int i=0;i<c.length;i++)
		{
			switch(c[i])
			{
		    case '%':buf.append("%25");
		    		   break;
		    case '\'':buf.append("%27");
		    		   break; 
		    case '#': buf.append("%23");
		    		   break;
		    case '?':buf.append("%3f");
			   break;
		    
			default: buf.append(c[i]);
			}
				
		}
		return buf.toString();
	}

	
	/**
	 * With fewer than four spaces the whole string comes back unchanged.
	 */
	public String getDateString(String str) 
	{
		int counter = 0;
		
		StringBuffer wanted = new StringBuffer();

		for (int i = 0; i < str.length(); i++) 
		{
			char ch = str.charAt(i);
			wanted.append(ch);
			if (ch == ' ') 
			{

				counter++;
				if (counter == 4) 
				{

					break;
				}

			}

		}
		return wanted.toString();
	}

	
	/**
	 * Takes "HH:MM" or "HH:MM:SS" and returns "hh:MM AM" or "hh:MM PM", dropping any seconds. E.g.
	 * "14:30:00": hour 14 is over 12, so the first two chars become "02", minutes are copied up to
	 * the next ':', and 14 being at least 12 adds " PM", giving "02:30 PM". "09:15" keeps "09" and
	 * gets " AM", and "12:05" stays "12:05 PM". An empty or non-numeric hour throws
	 * NumberFormatException.
	 */
	public String getAmPmTimeString(String str) 
	{
		StringBuffer Time = new StringBuffer();
		StringBuffer TimeAmPm = new StringBuffer();
		for (int i = 0; i < str.length(); i++) 
		{
			char ch = str.charAt(i);
			if (ch != ':') 
			{
				Time.append(ch);
				TimeAmPm.append(ch);
			} 
			else 
			{
				int IntTime = Integer.parseInt(TimeAmPm.toString());
				if (IntTime > 12) 
				{
					IntTime = IntTime % 12;
					// Assumes a two-digit hour; the 0 pad turns 13 to 21 into "01" to "09", while
					// 22 and 23 give "10" and "11".
					Time.delete(0, 2);

					if (IntTime > 0 && IntTime < 10) 
						Time.append(0);
					
					Time.append(IntTime);
					Time.append(':');

				} 
				else 
				{
					Time.append(':');
				}

				for (int j = i + 1; j < str.length(); j++) 
				{
					ch = str.charAt(j);
					if (ch == ':') 
						break;
					Time.append(ch);

				}
				break;
			}
		}

		if (Integer.parseInt(TimeAmPm.toString()) < 12) 
		{
			Time.append(' ');
			Time.append('A');
			Time.append('M');
		} 
		else 
		{
			Time.append(' ');
			Time.append('P');
			Time.append('M');
		}
		return Time.toString();
	}

	/**
	 * Returns the chars between the fourth space and the next space or the end, e.g. "14:30:00",
	 * or an empty string when there are fewer than four spaces. After the token, i jumps to the
	 * closing space, so later spaces only push the counter past 4 and add nothing.
	 */
	public String getTimeString(String str) 
	{
		int counter = 0;
		StringBuffer unwanted = new StringBuffer();
		StringBuffer wanted = new StringBuffer();

		for (int i = 0; i < str.length(); i++) 
		{
			char ch = str.charAt(i);

			if (ch == ' ') 
			{
				counter++;
				if (counter == 4) 
				{

					for (int j = i + 1; j < str.length(); j++) 
					{
						ch = str.charAt(j);

						if (ch == ' ') 
						{
							i = j;
							break;
						}

						wanted.append(ch);

					}
				}

			} 
			else
			{
				unwanted.append(ch);
			}

		}
		return wanted.toString();
	}

	/**
	 * Builds the share payload from the current fields. The description is the tag-stripped
	 * content, or the description when content is empty. Link and thumbnail are set only for a
	 * non-empty link. The email body joins the name, the description and, on a new line, the URL
	 * resource.
	 */
	public ShareData getData() 
	{
		ShareData data = new ShareData();
		data.setName(strTitle);
		data.setCaption(strPubDate);
		if(strContent!=null && !strContent.equalsIgnoreCase(""))
		{
			data.setDescription(getDesString(strContent));
		}
		else
		{
			data.setDescription(getDesString(strDescription));
		}
		if(strLink!=null && !strLink.equalsIgnoreCase(""))
		{
			data.setUrlResource(strLink);
			data.setUrlImgThumbnail(getString(R.string.share_thumbnail));
		}

		// twitter
		data.setTwitterMessage(data.getShortenedName(MAX_NAME_LENGTH));

		// email
		data.setEmailBody(data.getName() + " " + data.getDescription() + "\n"
				+ data.getUrlResource());
		data.setEmailSubject(data.getName());

		return data;
	}

	/**
	 * All four share channels are offered for every article.
	 */
	public boolean isEmailEnabled() 
	{
		return true;
	}

	public boolean isFacebookEnabled()
	{
		return true;
	}

	public boolean isSMSEnabled() 
	{
		return true;
	}

	public boolean isTwitterEnabled() 
	{
		return true;
	}

	public String getDialogTitle() 
	{
		return getString(R.string.shareArticleTitle);
	}

	private View.OnClickListener backButtonListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			new BackButtonListener().finish((ApplicationController) getApplication(), NewsDetailsTextView.this,strGUID);
		}
	};
	private View.OnClickListener fullStoryButtonListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Routes on the link's extension, compared case-insensitively: pdf is downloaded and
			// opened, mp4, mp3 and m4a go to an ACTION_VIEW intent on the raw link, and anything
			// else opens in URLWebView.
			String extension = Utils.getFileExtension(strLink);
			if (extension.equalsIgnoreCase("pdf"))
			{
				String fileName = "pdfFile.pdf";
				try {
					// The local name is the last segment of the URL path, e.g. a path ending in
					// /docs/report.pdf gives report.pdf. A malformed URL keeps the fallback name.
					fileName = new File(new URL(strLink).getPath()).getName();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
				// Files sit in a folder named after the package on external storage, so a later
				// tap for the same file name finds the existing copy.
				String filePath = Environment.getExternalStorageDirectory()
						+ File.separator
						+ getPackageName()
						+ File.separator + fileName;

				final DownloadPdfTask dnldPdf = new DownloadPdfTask(
						NewsDetailsTextView.this, strLink, filePath);

			      // With no app able to view application/pdf, nothing is downloaded and
			      // noPdfViewer handles the tap.
			      if (Utils.isIntentAvailable(NewsDetailsTextView.this,Intent.ACTION_VIEW ,"application/pdf")) 
			      {
						File file = new File(filePath);
						// Downloads only if not cached.
						if (!file.exists())
						{
							try
							{
							dnldPdf.execute(getApplication());
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						else if(file.exists())
						{
							dnldPdf.checkPDFApp(file);
						}
					} 
					else 
					{
						dnldPdf.noPdfViewer();
					}
			}
			else if(extension.equalsIgnoreCase("mp4")  || extension.equalsIgnoreCase("mp3")|| extension.equalsIgnoreCase("m4a"))
			{
					Intent newintent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
		         	startActivity(newintent);	
			}
			else
			{
				Intent intent = new Intent(NewsDetailsTextView.this,
						URLWebView.class);
				intent.putExtra("Link", strLink);
				intent.putExtra("Callingfrom", "NewsDetails");
				intent.putExtra("Title", "News");
				// The extras give URLWebView the link, the calling screen and the title.
				startActivityForResult(intent, 0);
			}
		}
	};

	
	/**
	 * Each path hides the progress bar. Only a 200 reply with at least one item fills the views.
	 * An empty 200 reply opens the no-data dialog, and any other status opens the no-network
	 * dialog, whose OK closes the screen.
	 */
	public void onFeedRetrevied(int statusCode) 
	{
		if (statusCode == HttpStatus.SC_OK)
		{
			if (parser.getNews().size() == 0) 
			{
				if (progressBar != null) 
				{
					progressBar.setVisibility(View.GONE);
				}
				showDialog(DIALOG_NO_DATA);
			} 
			else 
			{
				parseData();
				setDataToViews();
				progressBar.setVisibility(View.GONE);
			}
		} 
		else 
		{
			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}
			showDialog(DIALOG_NO_NET);
		}
		
	}

	/**
	 * Called through showDialog; the Activity keeps the dialog built for each id and reuses it on
	 * later calls. Unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		AlertDialog alert = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id)
		{
		case DIALOG_NO_DATA:
			// Unlike BaseTabContentView's version, setCancelable is not called here, so Back can
			// dismiss this dialog without retrying or finishing.
			builder.setMessage(getString(R.string.noDataMessage))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,
										int whichButton) 
									{
										// Retry fetches again.
										retrieveFeed();
									}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,
										int id) 
								{
									NewsDetailsTextView.this.finish();
								}
							});
			alert = builder.create();
			break;

		case DIALOG_NO_NET:
			builder.setMessage(getString(R.string.noNetworkErrorMessage))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									NewsDetailsTextView.this.finish();
								}
							});
			alert = builder.create();
			break;

		default:
			break;
		}
		return alert;

	}

}
