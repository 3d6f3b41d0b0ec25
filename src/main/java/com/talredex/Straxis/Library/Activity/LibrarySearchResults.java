/*
 * Shows library search results for the query in the launching intent and lets the user search
 * again from a text field. Each search goes through performSearch, which either starts a download
 * parsed by the shared SearchFeedParser or, for a repeated query, reuses that parser's current
 * data. onFeedRetrevied then shows a toast, an error dialog, or fills the list through setList.
 * The list is disabled while a search is pending and is enabled only when results are shown.
 * Tapping a result opens LibraryBookDetails with the chosen record and saves the list's scroll
 * state, which is restored the next time results are set.
 */
package com.talredex.Straxis.Library.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.Library.Model.Record;
import com.talredex.Straxis.Library.Parser.SearchFeedParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.ImageLoader.ImageConfig;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LibrarySearchResults extends BaseFrameActivity implements OnFeedRetreivedListener {

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_NO_NET = 0;
	private static int DIP_40;

	private SearchFeedParser parser;
	private DownloadOrRetreiveTask downloadTask;
	private EditText searchtext;
	private ListView list;
	private ImageView deletetext, searchicon;
	/**
	 * Saved when a result is tapped and restored in setList, so returning to the results keeps the
	 * scroll position. A new search does not clear it, so it is also applied to later result
	 * lists.
	 */
	protected Parcelable listState;
	/**
	 * Query of the last started download, compared in performSearch to skip repeated fetches.
	 */
	private String previousSearch;
	private ImageLoader imageLoader;
	/**
	 * Read from the launching intent and passed unchanged to every details screen opened from the
	 * list.
	 */
	private boolean isLookUpEnabled;

	public LibrarySearchResults() {
		previousSearch = "";
		// One parser lives for the whole activity: performSearch hands it to every download, and
		// onFeedRetrevied and the adapter read results from it.
		parser = new SearchFeedParser();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.library_librarysearchresults_main);

		list = (ListView) findViewById(R.id.list);
		// Hidden until setList has results to show.
		list.setVisibility(View.INVISIBLE);

		// Forwards the list's focus changes to bb. Losing focus calls bb.onFocusChanged(true) only
		// while bb itself has focus, and gaining focus calls bb.refreshView.
		list.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean focus) {
				if (!focus) {
					if (bb.hasFocus()) {
						bb.onFocusChanged(true);
					}
				} else {
					bb.refreshView();
				}
			}

		});

		setActivityTitle(R.string.libraryheading);

		searchtext = (EditText) findViewById(R.id.searchtext);
		searchtext.setText(getIntent().getStringExtra("query"));

		deletetext = (ImageView) findViewById(R.id.delete);
		deletetext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchtext.setText("");
			}
		});

		searchicon = (ImageView) findViewById(R.id.searchicon);

		searchtext.setCursorVisible(true);
		searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchtext.setInputType(InputType.TYPE_CLASS_TEXT);

		// The keyboard's search key and the search icon below do the same thing: hide the soft
		// keyboard and search for the field's current text. Returning true only for the search
		// action lets the editor handle other actions its own way.
		searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
					performSearch(searchtext.getText().toString());
					handled = true;
				}
				return handled;
			}
		});

		searchicon.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
				performSearch(searchtext.getText().toString());
			}
		});

		imageLoader = new ImageLoader(this);

		isLookUpEnabled = getIntent().getBooleanExtra("isLookupEnabled", false);

		// The first search uses the intent's query directly, the same text placed in the field
		// above.
		performSearch(getIntent().getStringExtra("query"));
	}

	/**
	 * A query equal to the previous one skips the network and replays a success, so the list is
	 * rebuilt from the parser's existing records; searching "java" twice in a row downloads only
	 * once. The list is disabled first and only setList re-enables it, so it stays disabled after
	 * an empty result or a failure.
	 */
	private void performSearch(String search) {
		list.setEnabled(false);
		if (!previousSearch.equals(search)) {

			progressBar.setVisibility(View.VISIBLE);

			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("q", search));

			String url = Utils.buildFeedUrl(this, R.string.librarySearchSubmit,
					data);

			// The activity is passed as the listener, so completion arrives in onFeedRetrevied;
			// cache mode is turned off for search downloads.
			downloadTask = new DownloadOrRetreiveTask(this, "Library_Search", null, url, parser, true, this);
			downloadTask.setCacheMode(false);
			downloadTask.execute();

			previousSearch = search;

		} else {
			onFeedRetrevied(HttpStatus.SC_OK);
		}
	}

	/**
	 * Only HTTP 200 counts as success. Any other code hides the progress bar and shows the
	 * no-network dialog, whose OK button closes the screen. A 200 with no parsed records shows a
	 * short toast instead of filling the list.
	 */
	public void onFeedRetrevied(int responseCode) {
		if (responseCode == HttpStatus.SC_OK) {
			if (parser.getData().isEmpty()) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(this, "No Results Found", Toast.LENGTH_SHORT).show();
			} else {
				setList();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_NET);
		}

	}

	/**
	 * Builds a new adapter over the parser's current record list on each call, so the rows follow
	 * the latest parse.
	 */
	private void setList() {
		list.setEnabled(true);
		list.setAdapter(new SearchAdapter(this,
				R.layout.library_librarysearchresults_row, parser.getData()));

		if (listState != null)
			list.onRestoreInstanceState(listState);

		list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent next = new Intent(LibrarySearchResults.this,
						LibraryBookDetails.class);
				// The position indexes the parser's list directly because the only extra row, the
				// spacer, comes last and cannot be clicked.
				next.putExtra("record", (Parcelable) parser.getData().get(position));
				next.putExtra("isLookUpEnabled", isLookUpEnabled);
				startActivityForResult(next, 0);
				// Saved after starting the details screen so setList can restore this scroll
				// position later.
				listState = list.onSaveInstanceState();
			}
		});

		list.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Clears the image loader's cache and cancels the last started download, if any.
	 */
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.clearCache();
		if (downloadTask != null)
			downloadTask.cancel(true);
	}

	protected void onBackButtonPressed(View v) {
		finish();
	}

	protected void onForwardButtonPressed(View v) {
	}

	/**
	 * Shows one row per record plus a trailing spacer row. The two row kinds are reported as
	 * separate view types, so ListView hands back recycled views only for the same kind.
	 */
	class SearchAdapter extends ArrayAdapter<Record> {
		private static final int NORMAL_ROW = 1;
		private static final int LAST_ROW = 0;
		/**
		 * Record count taken at construction; later changes to the list do not change getCount.
		 */
		private int size;
		private Context context;
		private int textViewResourceId;

		/**
		 * Cover size requested from the image loader: 120x165 on high-resolution devices, 60x83 on
		 * low-resolution ones, otherwise 80x110, with no fixed aspect ratio.
		 */
		private ImageLoader.ImageConfig librarySize = new ImageConfig() {

			@Override
			public int getWidth() {
				return ApplicationController.isHighResolution ? 120 : ApplicationController.isLowResolution ? 60 : 80;
			}

			@Override
			public int getHeight() {
				return ApplicationController.isHighResolution ? 165 : ApplicationController.isLowResolution ? 83 : 110;
			}

			@Override
			public boolean isFixAspect() {
				return false;
			}
		};

		public SearchAdapter(Context context, int textViewResourceId,
				List<Record> objects) {
			super(context, textViewResourceId, objects);
			this.textViewResourceId = textViewResourceId;
			this.size = objects.size();
			this.context = context;
		}

		public int getViewTypeCount() {
			return 2;
		}

		// One extra, non-clickable spacer row after the records
		public int getCount() {
			return size + 1;
		}

		/**
		 * With 3 records getCount is 4, so position 3 is LAST_ROW and positions 0 to 2 are
		 * NORMAL_ROW.
		 */
		public int getItemViewType(int position) {
			return (position == getCount() - 1 ? LAST_ROW : NORMAL_ROW);
		}

		public boolean isEnabled(int position) {
			return position == getCount() - 1 ? false : true;
		}

		public View getView(int position, View row, ViewGroup parent) {

			switch (getItemViewType(position)) {
			case LAST_ROW:

				// The Integer tag marks spacer views, so a view that is not a spacer is replaced
				// instead of reused.
				if (row == null || ((Integer) row.getTag()) != LAST_ROW) {
					row = new View(getContext());

					row.setMinimumWidth(DIP_40 * 3);
					row.setMinimumHeight(DIP_40);
					row.setVisibility(View.VISIBLE);
					row.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.librarybook_background));
					row.setTag(LAST_ROW);
				}
				break;

			case NORMAL_ROW:

				// A recycled record row is reused; the texts and visibilities below are set again
				// from the item at this position.
				if (row == null) {
					LayoutInflater liInflater = (LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					row = liInflater.inflate(textViewResourceId, null);
				}

				TextView bookTitle = (TextView) row.findViewById(R.id.bookTitle);

				TextView bookAuthor = (TextView) row
						.findViewById(R.id.bookAuthor);

				TextView bookPublisher = (TextView) row
						.findViewById(R.id.bookPublisher);

				TextView bookStatus = (TextView) row
						.findViewById(R.id.bookStatus);

				bookTitle.setText(getItem(position).getBookTitle());

				bookAuthor.setText(getItem(position).getAuthor());
				// The author, publisher and status lines collapse when their text is empty, so
				// rows missing those fields show no blank gaps.
				if (bookAuthor.getText().length() == 0)
					bookAuthor.setVisibility(View.GONE);
				else
					bookAuthor.setVisibility(View.VISIBLE);

				bookPublisher.setText(getItem(position).getPublisher());
				if (bookPublisher.getText().length() == 0)
					bookPublisher.setVisibility(View.GONE);
				else
					bookPublisher.setVisibility(View.VISIBLE);

				bookStatus.setText(getItem(position).getStatus());
				if (bookStatus.getText().length() == 0)
					bookStatus.setVisibility(View.GONE);
				else
					bookStatus.setVisibility(View.VISIBLE);

				// Matches "available" in any letter case.
				if (getItem(position).getStatus().equalsIgnoreCase("available"))
					bookStatus.setTextColor(getResources().getColor(R.color.solid_dark_green));

				ImageView bookCover = (ImageView) row
						.findViewById(R.id.bookCover);

				// The tag holds the URL that this cover view is currently meant to show.
				bookCover.setTag(getItem(position).getImageURL());
				
				// Rows with an empty image URL do not start a load, and any earlier cover on a
				// recycled view is cleared.
				if (getItem(position).getImageURL().length() > 0) {
					imageLoader.displayImage(getItem(position).getImageURL(),
							LibrarySearchResults.this, bookCover, librarySize);
				} else {
					bookCover.setImageResource(R.drawable.librarybooknoimage);
				}

				break;
			}

			return row;
		}
	}

	/**
	 * Only DIALOG_NO_NET builds a dialog, and its OK button finishes the activity; any other id
	 * returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(
				LibrarySearchResults.this);

		switch (id) {
		case DIALOG_NO_NET:
			builder.setMessage(
					getString(R.string.noNetworkErrorMessage))
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									LibrarySearchResults.this
											.finish();
								}
							});

			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

}
