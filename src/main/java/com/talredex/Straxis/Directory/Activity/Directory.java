/*
 * Shows a directory of contacts as an alphabetical list with letter section headers. The list is
 * filled either by loading the whole feed, when the showWholeDirectory string resource is "true",
 * or by a server-side search on the typed text. Both paths make a fresh DirectoryFeedParser, hand
 * it to a DownloadOrRetreiveTask, and read its data in a completion callback that calls setList.
 * setList sorts the contacts, rebuilds the shared insertionPoints map through findSectionCount,
 * and builds a CustomListAdapter that interleaves headers and contacts by position. The search,
 * cancel and text-watcher handlers share feedParser, isSearchMode and the cancel button state, so
 * each resets them before starting a new load.
 */
package com.talredex.Straxis.Directory.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Directory.Model.Contact;
import com.talredex.Straxis.Directory.Parser.DirectoryFeedParser;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own OnFeedRetreivedListener for whole-directory loads; searches use a separate
 * inline listener instead.
 */
public class Directory extends BaseFrameActivity implements OnFeedRetreivedListener {

	private static final String TAG = "Directory";
	private ListView list;
	private CustomListAdapter adapter;
	private EditText searchText;
	private ImageView imgSearch;
	private TextView backgroundTextView;
	private boolean isSearchMode;		// You can use this flag to decide if a cancel button needs to be enabled/disabled
	private ImageView cancelButton;
	/**
	 * Set once in onCreate from a string resource; decides whether clearing a search reloads the
	 * full list or just hides it.
	 */
	private boolean isShowWholeDirectory = false;

	/**
	 * Scroll position saved when a contact is opened and restored on the next setList.
	 */
	protected Parcelable listState;
	/**
	 * Maps a list position to the header letter shown there; the adapter holds this same map, so
	 * setList clears and refills it in place rather than replacing it.
	 */
	private LinkedHashMap<Integer, Character> insertionPoints = new LinkedHashMap<Integer, Character>();
	private DownloadOrRetreiveTask downloadTask;
	/**
	 * Replaced with a new instance before every load; the callbacks read this field, not the
	 * instance that was handed to the task.
	 */
	private DirectoryFeedParser feedParser = new DirectoryFeedParser();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentPane(R.layout.directory_directory_main);
		list = (ListView) findViewById(R.id.list);
		cancelButton = (ImageView) findViewById(R.id.delete);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clear text in the edit box and leave search mode
				isSearchMode = false;
				// isSearchMode is already false here, so the text watcher's empty-text branch does
				// not also trigger a reload.
				searchText.setText("");
				// Close soft keyboard
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

				if (isShowWholeDirectory) {
					// Re-initialize the parser and re-submit the feed to get the whole directory
					feedParser = new DirectoryFeedParser();
					// The fresh parser holds no data, so the empty-data guard in retrieveFeed lets
					// the download proceed.
					retrieveFeed();
				} else {
					list.setVisibility(View.INVISIBLE);
				}
			}
		});

		Utils.enableFocusToList(this, list);

		list.setTextFilterEnabled(true);

		searchText = (EditText) findViewById(R.id.searchText);

		searchText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Network check
				if(ApplicationController.isAccessible && searchText.getText().toString().length() >= 3) {
					// Unlike the search icon and the keyboard Search action, a tap on the box
					// searches only when ApplicationController.isAccessible is set, and it gives
					// no message for fewer than 3 characters.
					retrieveFeed(searchText.getText().toString());
				}
			}
		});

		searchText.setInputType(InputType.TYPE_CLASS_TEXT);
		searchText.setCursorVisible(true);

		// Handle the Search button of Virtual Keyboard
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Three characters is the minimum query for every search trigger; returning false
				// for a short query leaves the action unhandled, so the keyboard applies its
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(searchText.getText().toString().length() >= 3) {
						retrieveFeed(searchText.getText().toString());
						handled = true;
					}
					else {
						Toast.makeText(Directory.this, "Please enter 3 or more characters to search", Toast.LENGTH_SHORT).show();
						handled = false;
					}
				}
				return handled;
			}
		});
		// Shows or hides the cancel button and handles clearing the box after a search; see
		// SearchTextWatcher.
		searchText.addTextChangedListener(new SearchTextWatcher());

		// Keep soft-keyboard hidden on activity start up
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
		Utils.setTopBarStyle(this, R.id.farleftHalftone, R.id.farleftShine);
		Utils.setTopBarStyle(this, R.id.leftHalftone, R.id.leftShine);
		Utils.setTopBarStyle(this, R.id.rightHalftone, R.id.rightShine);
		Utils.setTopBarStyle(this, R.id.farrightHalftone, R.id.farrightShine);

		// Initialize the UI
		progressBar.setVisibility(View.GONE);

		backgroundTextView = (TextView)findViewById(R.id.searchDirectory);

		imgSearch = (ImageView)findViewById(R.id.searchicon);
		imgSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(searchText.getText().toString().length() >= 3) {
					retrieveFeed(searchText.getText().toString());
				}
				else {
					Toast.makeText(Directory.this, "Please enter 3 or more characters to search", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Common Header Title specific for Directory
		String title = getIntent().getStringExtra("Title");
		if (title == null)
			title = getString(R.string.directoryheader);
		setActivityTitle(title);
		titleTextView.setContentDescription(title);

		// Only the resource value "true", in any case, turns on whole-directory mode; any other
		// value leaves it off.
		if (getString(R.string.showWholeDirectory).equalsIgnoreCase("true")) {
			isShowWholeDirectory = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		cancelButton.setEnabled(true);

		// Runs on every resume, but retrieveFeed returns at once when the parser already holds
		// data, so coming back from ContactDetails does not reload.
		if (isShowWholeDirectory)
			retrieveFeed();
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// The empty-data dialog leads here; the parser is still empty, so the full load is
		// retried.
		retrieveFeed();
	}

	protected void retrieveFeed() {

		// Guard: the full load runs only when no contacts are held, so repeated calls do nothing
		// once a load has filled the parser.
		if (feedParser.getData() == null || feedParser.getData().isEmpty()) {
			list.setVisibility(View.INVISIBLE);
			backgroundTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);

			feedParser = new DirectoryFeedParser();
			isSearchMode = false;

			// Close soft keyboard
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

			// Passing this as the listener routes the result to onFeedRetrevied below.
			downloadTask = new DownloadOrRetreiveTask(this, "Directory", null, getFeedRequestURL(), feedParser, false, this);
			downloadTask.setGzipMode(true);
			downloadTask.execute();
		}
	}

	protected void retrieveFeed(String searchString) {
		// Cancel stays disabled until the search callback or setList re-enables it.
		isSearchMode = true;
		cancelButton.setEnabled(false);
		// A new parser for each search keeps earlier results out of the new list.
		feedParser = new DirectoryFeedParser();

		backgroundTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		list.setVisibility(View.INVISIBLE);

		// Close soft keyboard
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

		downloadTask = new DownloadOrRetreiveTask(this, "DirectorySearch", null, getFeedRequestURL(searchString), feedParser, true, new OnFeedRetreivedListener() {

			@Override
			public void onFeedRetrevied(int statusCode) {
				// A non-OK status shows the no-network dialog; OK with zero contacts shows a toast
				// and the background prompt instead of an empty list.
				if (statusCode == HttpStatus.SC_OK) {
					if (feedParser.getData().isEmpty()) {
						cancelButton.setEnabled(true);
						progressBar.setVisibility(View.INVISIBLE);
						Toast.makeText(Directory.this, "No Results Found", Toast.LENGTH_LONG).show();
						backgroundTextView.setVisibility(View.VISIBLE);
					} else {
						setList();
					}
				} else {
					showDialog(DIALOG_NO_NET);
				}
			}
		});
		downloadTask.setGzipMode(true);
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}

	protected void setList() {
		cancelButton.setEnabled(true);
		progressBar.setVisibility(View.GONE);
		List<Contact> contacts = feedParser.getData();

		// Sort the feed data, before showing it
		synchronized (contacts) {
			// The sort holds the list's monitor, so code that synchronizes on the same list never
			// sees it half sorted; findSectionCount depends on this order.
			Collections.sort(contacts);
		}

		// Insert the section headers
		insertionPoints.clear();

		// Look through contacts list, find out where the section headers go
		int sectionCount = findSectionCount(contacts, insertionPoints);
		Log.d(TAG, "SectionCount " + sectionCount + " " + contacts.size() + " " + getCallingPackage());

		// findSectionCount has just refilled insertionPoints, and the adapter keeps a reference to
		// that map.
		adapter = new CustomListAdapter(contacts, insertionPoints);

		// Restore contentlistview to its last scrolled position if available
		if (listState != null)
			list.onRestoreInstanceState(listState);

		if (list != null) {
			// The adapter disables header rows, so the click listener below only receives contact
			// rows.
			list.setAdapter(adapter);

			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View view,
						int position,
						long id) {

					Intent intent = new Intent(Directory.this, ContactDetails.class);
					// getItem maps the list position past any headers to the Contact; putExtra
					// needs Contact to be Parcelable or Serializable.
					intent.putExtra("contact", ((Contact)adapter.getItem(position)));
					startActivityForResult(intent, 0);

					// Store current scroll position of Content List View to save and use it when needed
					listState = list.onSaveInstanceState();
				}
			});
		}

		progressBar.setVisibility(View.INVISIBLE);
		list.setVisibility(View.VISIBLE);
	}

	private String getFeedRequestURL() {
		return Utils.buildFeedUrl(this, R.string.directoryFeed);
	}

	private String getFeedRequestURL(String searchString) {
		// The search text goes in a single "q" parameter that Utils.buildFeedUrl adds to the
		// directory feed URL.
		BasicNameValuePair newValuePair = new BasicNameValuePair("q", searchString);

		ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		urlParams.add(newValuePair);
		return Utils.buildFeedUrl(this, R.string.directoryFeed, urlParams);
	}

	@Override
	public void onFeedRetrevied(int statusCode) {

		// Whole-directory result: OK with no contacts opens the no-data dialog, and its OK button
		// retries through onNoDataDialogOKClicked.
		if (statusCode == HttpStatus.SC_OK) {
			if (feedParser.getData().isEmpty()) {
				progressBar.setVisibility(View.GONE);
				showDialog(DIALOG_NO_DATA);
			} else {
				if (isSearchMode) {
					cancelButton.setEnabled(true);
				}
				setList();
			}
		} else {
			showDialog(DIALOG_NO_NET);
		}
	}
	
	/**
	 * Presents headers and contacts as one flat list: each header takes the position recorded in
	 * insertionPoints, and contacts fill the remaining positions in sorted order.
	 */
	private class CustomListAdapter extends BaseAdapter {
        private List<Contact> contacts;
        private LinkedHashMap<Integer, Character> insertionPoints;

        /**
         * View types must lie in 0..getViewTypeCount()-1, which is why they are 0 and 1.
         */
        public static final int TYPE_SECTION = 0;
        public static final int TYPE_TEXT = 1;




        public CustomListAdapter(List<Contact> contacts,
                                 LinkedHashMap<Integer, Character> insertionPoints) {
            this.contacts = contacts;
            this.insertionPoints = insertionPoints;
        }

        /**
         * Listview implementations
         */

        // Hand back correct number of items
        @Override
        public int getCount() {
            // Example: contacts Adams, Allen, Baker give headers at 0 ('A') and 3 ('B'), so the
            // count is 2 + 3 = 5.
            return insertionPoints.size() + contacts.size();
        }

        // Total number of view types in list, section headers and regulars
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // Are IDs stable for the list?
        @Override
        public boolean hasStableIds() {
            // Ids are just positions, and those shift whenever a new result set is loaded.
            return false;
        }

        // Hand back item at the position
        @Override
        public Object getItem(int position) {
            Object view = null;
            if (insertionPoints!=null && insertionPoints.containsKey(position)) {
                view = insertionPoints.get(position).toString();
            } else {
                // The contact index is the position minus the headers before it. With headers at 0
                // and 3, position 4 skips two headers and returns contacts.get(2), while position
                // 3 returns "B". Every earlier position is scanned, so the cost grows with
                // position.
                int before = 0;
                for (int i = 0; i < position; i++) {
                    if (insertionPoints!=null && insertionPoints.containsKey(i))
                        before++;
                }
                // Out-of-range positions return null, which getView renders as a blank row.
                if((position-before)<contacts.size()) view = contacts.get(position - before);
            }
            return view;
        }

        // Type of item at the position, section or regular
        @Override
        public int getItemViewType(int position) {
        	boolean isSectionStart = false;
        	if(insertionPoints!=null)isSectionStart = insertionPoints.containsKey(position);
            return isSectionStart ? TYPE_SECTION : TYPE_TEXT;
        }

        // Item Id grown from position
        @Override
        public long getItemId(int position) {
            return position;
        }

        // Section headers disable
        public boolean isEnabled(int position) {
            boolean enabled = true;
            if(insertionPoints!=null) enabled = !insertionPoints.containsKey(position);
            return enabled;
        }

        public boolean areAllItemsEnabled(){
  		  // Returning false makes ListView check isEnabled row by row, so header rows cannot be
  		  // clicked or selected.
  		  return false;
  		}

        // Using one layout for Section headers, disable selection, non-clickable
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;

            // A recycled convertView always matches the type of its position, because
            // getItemViewType splits the rows into these two types.
            switch (getItemViewType(position)) {
                case TYPE_SECTION:

                    if(convertView == null) {
                        LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        itemView = mInflater.inflate(R.layout.directory_common_listheader, null);
                    }
                    else itemView = convertView;
					// The last row gets extra bottom padding of 80 * density / 2 pixels, for
					// example 80 at density 2.0. Other rows are reset to zero because a recycled
					// view may still carry that padding.
					if (position == getCount()-1) {
						int dp80 = (int)(80 * ApplicationController.density / 2);
						itemView.setPadding(0, 0, 0, dp80);
	        		}
	        		else {
	        			itemView.setPadding(0, 0, 0, 0);
	        		}
                    TextView tv = (TextView) itemView.findViewById(R.id.header);
                    if(tv!=null) tv.setText((String)getItem(position));
                    break;

                case TYPE_TEXT:
                    // Recycle views, regular entry
                    if(convertView == null) {
                        LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        itemView = mInflater.inflate(R.layout.directory_common_listrow, null);
                    }
                    else itemView = convertView;
					if (position == getCount()-1) {
						int dp80 = (int)(80 * ApplicationController.density / 2);
						itemView.setPadding(0, 0, 0, dp80);
	        		}
	        		else {
	        			itemView.setPadding(0, 0, 0, 0);
	        		}
                    TextView tvRow = (TextView) itemView.findViewById(R.id.Entry);
                    // A null item, meaning a position past the data, clears the recycled row's
                    // text rather than leaving a stale name.
                    if(getItem(position) != null) {
                        if(tvRow!=null) tvRow.setText(((Contact)getItem(position)).getFullName());
                    } else {
                        if(tvRow!=null) tvRow.setText("");
                    }
                    break;
            }
            return itemView;
        }
    }

	/**
	 * Needs the contacts already sorted and walks them once. A contact opens a section only when
	 * its uppercased first character ranks above the last header's, starting from 64. The position
	 * is index + count because every earlier header pushes the contact down one row. With Adams,
	 * Allen, Baker, Adams gets 'A' at 0 (count 1), Allen shares it, and Baker at index 2 gets 'B'
	 * at 2 + 1 = 3 (count 2). Initials ranking at or below 64 get no header, and an empty full
	 * name makes charAt(0) throw.
	 */
	private int findSectionCount(List<Contact> contacts,
			LinkedHashMap<Integer, Character> insertionPoints) {
		int index=0;
		int count=0;
		int iPoint=0;
		char initialValue = (char)64;
		for (Contact contact : contacts) {
			char firstLetterRank = contact.getFullName().toUpperCase().charAt(0);
			if (firstLetterRank > initialValue) {
				iPoint = index+count;
				insertionPoints.put(iPoint,
						contact.getFullName().toUpperCase().charAt(0));
				count= count+1;
				initialValue = contact.getFullName().toUpperCase().charAt(0);
			}
			index=index+1;
		}

		return count;
	}

	/**
	 * Runs after every edit of the search box. Clearing the text while a search is active hides
	 * cancel and either reloads the full directory or hides the list. Any other change, including
	 * clearing outside search mode, shows cancel.
	 */
	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0 && isSearchMode) {
				cancelButton.setVisibility(View.GONE);

				if (isShowWholeDirectory) {
					// Re-initialize the parser and re-submit the feed to get the whole directory
					feedParser = new DirectoryFeedParser();
					retrieveFeed();
				} else {
					list.setVisibility(View.INVISIBLE);
				}
			} else {
				cancelButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	protected void onBackButtonPressed(View v) {
		// Reports RESULT_OK to any caller that started this screen for a result.
		setResult(RESULT_OK);
		finish();
	}

	protected void onForwardButtonPressed(View v) {
	}
}
