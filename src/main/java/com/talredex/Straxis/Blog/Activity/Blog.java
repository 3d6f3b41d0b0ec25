/*
 * Shows blog items in a list in one of two modes, fixed in onCreate by the isFromIntent flag.
 * Normally it downloads the feed through BlogFeedParser and lists every parsed item. When the
 * intent carries a "category" extra, it instead lists only the passed-in items of that category.
 * The forward button opens BlogCategoryList with the parser's categories and data, and a tap there
 * starts this activity again in category mode. Tapping an item opens NewsDetails with that item's
 * fields. onResume, setList and onListItemClick all check the same flag to choose between parser
 * data and the filtered list.
 */
package com.talredex.Straxis.Blog.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.talredex.Straxis.Blog.Adapter.BlogAdapter;
import com.talredex.Straxis.Blog.Model.BlogItem;
import com.talredex.Straxis.Blog.Parser.BlogFeedParser;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.Common.Activity.NewsDetails;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class shows blog items from a {@link ListView} . It retrieves blog items from URL and uses {@link BlogFeedParser}
 * for parsing retrieved data.
 *
 */
public class Blog extends BaseRetrieveListActivity
{
	private static final String TAG = "Blog";

	/** Data Source object **/
	private BlogFeedParser parser = new BlogFeedParser();

	/** Blog Module's unique ID **/
	private int callingFromModule;

	/** String URL to get blog feed from **/
	private String strURL;

	/** ListView Position **/
	private Parcelable state;

	/**
	 * Set to true only when the intent has a "category" extra; it decides which list the adapter
	 * and clicks use.
	 */
	private boolean isFromIntent = false;
	private int lastKnownPosition = 0;

	/**
	 * Full item list passed in by BlogCategoryList; it is filled only in category mode.
	 */
	private ArrayList<BlogItem> items;
	/**
	 * Items matching category, rebuilt on every setList call; click positions index into this list
	 * in category mode.
	 */
	private ArrayList<BlogItem> processedBlogItems;
	private String category;
	private String title;

	// GUID of the item
	private String guid;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// ModuleID from intent 
		callingFromModule = getIntent().getIntExtra("ModuleID", 30);
		// Title and URL are optional extras; a null or empty URL is replaced below.
		title=getIntent().getStringExtra("Title");
		strURL = getIntent().getStringExtra("Url");
		guid=getIntent().getStringExtra("itemguid");

		// The presence of "category" alone switches to category mode, with "data" expected
		// alongside it.
		if(getIntent().hasExtra("category"))
		{
			category = getIntent().getStringExtra("category");
			items = getIntent().getParcelableArrayListExtra("data");
			isFromIntent = true;
		}

		// The heading is the category name in category mode; otherwise it is the given title, or
		// the blogHeading string when no title was passed.
		if(!isFromIntent)
		{
			if (title==null)
			{
				setText(R.string.blogHeading);
			}
			else
			{
				setText(title);
			}
		}
		else
		{
			setText(category);
		}

		// The module id is sent as the "mid" pair; when no ModuleID extra is given, this is
		// "mid"="30".
		BasicNameValuePair nameValuePair = new BasicNameValuePair("mid", ""+callingFromModule);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(nameValuePair);
		if(strURL==null || strURL.length()==0)
		{
			strURL = Utils.buildFeedUrl(this, R.string.blogFeed, nameValuePairs);
		}

	}

	/**
	 * When resumed, retrieves the feed, or sets up the list view from the items passed in the intent.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();			
		// Category mode never downloads; it only filters the items it received.
		if(!isFromIntent)
		{
			retreiveFeed();
		}
		else
		{
			setList();
		}
	}

	/**
	 * On Back Button Pressed
	 */
	@Override
	protected void onBackButtonPressed(View v) 
	{
		finish();
	}

	/**
	 * Passes the categories and blog data to the category list in an intent
	 */
	@Override
	protected void onForwardButtonPressed(View v)
	{
		// Hands over the parser's whole data set so the category screen can pass it back without
		// downloading again.
		Intent intent = new Intent(this, BlogCategoryList.class);
		intent.putStringArrayListExtra("categories", parser.getCategories());
		intent.putParcelableArrayListExtra("data", parser.getData());
		startActivityForResult(intent, 0);
	}

	/**
	 * On List Item Click
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) 
	{
		Log.d(getClass().getSimpleName(), " onListItemClick position:" + position);
		BlogItem item;
		if (!isFromIntent)
		{
			// The adapter was built on parser.getData(), so the row position maps straight to that
			// list.
			item = parser.getData().get(position);
		}
		else
		{
			item = processedBlogItems.get(position);
		}
		// Saves the scroll state so setList can restore it when the user comes back from the
		// details screen.
		state = listView.onSaveInstanceState();
		Intent intent = new Intent();
		intent.setClass(this, NewsDetails.class);
		intent.putExtra("Des", item.getDescription());
		intent.putExtra("Title", item.getTitle());
		intent.putExtra("PubDate", item.getPubDate());
		intent.putExtra("Link", item.getLink());
		intent.putExtra("Content", item.getContent());
		intent.putExtra("Author", item.getAuthor());
		intent.putExtra("TitleBarName","Blog" );
		intent.putExtra("Callingfrom", "Blog");
		startActivityForResult(intent, 0);
	}

	/**
	 * Creates New Task for Feed Downloader
	 */
	@Override
	protected void retreiveFeed() 
	{
		progressBar.setVisibility(View.VISIBLE);
		// Downloads only while the parser is empty, under the cache key "Blog_" plus the module id
		// (for example "Blog_30"). On later resumes the parsed data is reused by reporting HTTP_OK
		// directly.
		if(parser.getData().isEmpty())
		{
			downloadTask = new DownloadOrRetreiveTask(this, "Blog_" + callingFromModule, null, strURL, parser, false, this);
			downloadTask.execute();
		}
		else
		{
			onFeedRetrevied(HttpURLConnection.HTTP_OK);
		}
	}

	/**
	 * Sets the list adapter with data (Blog data in this case)
	 */
	@Override
	protected void setList() 
	{
		if(!isFromIntent)
		{
			// The Categories button appears only when there is more than one category; with just
			// one, filtering would show the same list.
			if (parser.getCategories().size() > 1)
			{
				forwardButton.setVisibility(View.VISIBLE);
				forwardTextView.setText("Categories");
				forwardTextView.setVisibility(View.VISIBLE);
			}

			listView.setAdapter(new BlogAdapter(this, -1, parser.getData()));
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			if (state != null) listView.onRestoreInstanceState(state);
		}
		else
		{
			forwardButton.setVisibility(View.GONE);
			forwardTextView.setVisibility(View.GONE);
			// Keeps the items whose category equals the chosen one. For categories A, B, A with
			// "A" chosen, two rows result.
			processedBlogItems = new ArrayList<BlogItem>();
			for (BlogItem blogItem : items)
			{
				if(blogItem.getCategory().equals(category))
				{
					processedBlogItems.add(blogItem);
				}
			}
			listView.setAdapter(new BlogAdapter(this, -1, processedBlogItems));
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			if (state != null) listView.onRestoreInstanceState(state);
			
		}
		setListPositon();
	}

	@Override
	public void onFeedRetrevied(int statusCode)
	{
		// On any status other than 200, the spinner is hidden and the no-data dialog is shown
		// instead of the list.
		if (statusCode == HttpURLConnection.HTTP_OK)
		{
			setList();
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_DATA);
		}
	}
}
