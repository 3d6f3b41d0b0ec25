/*
 * Lists the Bible's testaments as section headers, each followed by its book groups, and opens a
 * FaithBookGroup screen for the tapped group. Every onResume calls retreiveFeed, which reuses a
 * Bible already held in memory or else runs a DownloadOrRetreiveTask with this activity as
 * listener. Both paths end in onGsonReceived, which either shows a dialog or calls setList to bind
 * a new adapter. The adapter flattens headers and groups into one position range and maps each
 * position back to a testament and group index.
 */
package com.talredex.Straxis.FaithService.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FaithService.Model.Bible;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpStatus;

/**
 * 
 * FaithBible activity will display all the Bible Groups and corresponding chapters.
 **/
public class FaithBible extends BaseRetrieveListActivity implements OnGsonRetreivedListener {

	private DownloadOrRetreiveTask task;

	/**
	 * The last Bible received, kept across resumes so returning to this screen does not download
	 * again.
	 */
	private Bible bible;

	private CustomListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleTextView.setText(R.string.bible_heading);
		setTitle(R.string.bible_heading);
	}

	@Override
	public void onFeedRetrevied(int statusCode) {

	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();

		retreiveFeed();

	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);

		// A non-empty cached Bible is passed back through onGsonReceived as if freshly received
		// with status 200, so both paths share the same handling.
		if (bible != null && !bible.getTestaments().isEmpty()) {
			onGsonReceived(bible, HttpStatus.SC_OK);
		} else {
			task = new DownloadOrRetreiveTask(this, "bible", null, "bible", Utils.buildFeedUrl(this, R.string.faithbible),
					bible, Bible.class, false, this);
			task.execute();
		}
	}

	@Override
	protected void setList() {
		listAdapter = null;
		listAdapter = new CustomListAdapter(bible.getTestaments());

		listView.setAdapter(listAdapter);
		listView.setVisibility(View.VISIBLE);
		listView.requestFocus();

		progressBar.setVisibility(View.GONE);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent bookGroupDetails = new Intent(this, FaithBookGroup.class);
		// The tapped row's BookGroup is passed to FaithBookGroup under the "bookgroup" extra;
		// headers are disabled, so the position always names a group here.
		bookGroupDetails.putExtra("bookgroup", (Bible.BookGroup) listAdapter.getItem(position));
		startActivityForResult(bookGroupDetails, 0);
	}

	@Override
	public void onGsonReceived(Object modelData, int statusCode) {
		if (statusCode == HttpStatus.SC_OK) {
			bible = (Bible) modelData;
			// DIALOG_NO_DATA is shown for an empty or missing Bible, DIALOG_NO_NET for any non-200 status.
			if (bible == null || bible.getTestaments().isEmpty())
				showDialog(DIALOG_NO_DATA);
			else
				setList();
		} else {
			showDialog(DIALOG_NO_NET);
		}
	}

	/**
	 * Flattens the testaments into one list, where each testament's header row comes first and is
	 * followed by one row per book group.
	 */
	private class CustomListAdapter extends BaseAdapter {

		public static final int TYPE_SECTION = 0;
		public static final int TYPE_TEXT = 1;

		private ArrayList<Bible.Testament> testaments;
		/**
		 * Total row count, built in the constructor as one header plus the group count for each
		 * testament.
		 */
		private int listSize = 0;
		/** Maps the list position of each section header to its testament index. **/
		private LinkedHashMap<Integer, Integer> testamentPositions = new LinkedHashMap<Integer, Integer>();

		public CustomListAdapter(List<Bible.Testament> testaments) {

			int testamentIdx = 0;
			this.testaments = (ArrayList<Bible.Testament>) testaments;

			for (Bible.Testament testament : testaments) {

				// The header takes the current position and its groups follow; with testaments of
				// 3 and 2 groups, the headers sit at 0 and 4, the groups at 1 to 3 and 5 to 6, and
				// listSize ends at 7.
				testamentPositions.put(listSize++, testamentIdx++);
				listSize += testament.getBookGroups().size();
			}
		}

		@Override
		public int getCount() {
			return listSize;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			if (testamentPositions.containsKey(position))
				return testaments.get(testamentPositions.get(position)).getTitle();

			// find the testament this row belongs to and the position right after its header
			int testamentIdx = 0, lastTestamentIdx = 0;
			// Counts the headers before position: testamentIdx becomes their number and
			// lastTestamentIdx the row just after the last one. For position 5, with headers at 0
			// and 4, this gives 2 and 5, so the result is group 0 of testament 1; position 2 gives
			// 1 and 1, which is group 1 of testament 0.
			for (int i = 0; i < position; i++) {
				if (testamentPositions != null && testamentPositions.containsKey(i)) {
					lastTestamentIdx = i;
					testamentIdx++;
					lastTestamentIdx++;
				}
			}
			return testaments.get(testamentIdx - 1).getBookGroups().get(position - lastTestamentIdx);
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are not clickable, so onListItemClick only ever sees group rows.
			if (testamentPositions != null && testamentPositions.containsKey(position))
				return false;
			return true;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return (testamentPositions != null && testamentPositions.containsKey(position)) ? TYPE_SECTION : TYPE_TEXT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// With two view types declared, the ListView hands back only a recycled view of the
			// same type, so each branch can reuse convertView as it is.
			switch (getItemViewType(position)) {
			case TYPE_TEXT:
				view = convertView;
				if (view == null) {
					LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					view = layoutInflater.inflate(R.layout.directory_common_listrow, null);
				}

				// add padding to the last row
				if (position == getCount() - 1) {
					// 40 scaled by the app's density, so 60 px of bottom padding at density 1.5;
					// other rows are reset to zero, since a recycled view may once have been the
					// last row.
					int px = (int) (40 * ApplicationController.density);
					view.setPadding(0, 0, 0, px);
				} else
					view.setPadding(0, 0, 0, 0);

				TextView tvRow = (TextView) view.findViewById(R.id.Entry);

				// getItem is called again below to read the title, and a null group leaves the row
				// blank.
				if ((Bible.BookGroup) getItem(position) != null) {

					if (tvRow != null)
						tvRow.setText(((Bible.BookGroup) getItem(position)).getTitle());
				} else {

					if (tvRow != null)
						tvRow.setText("");
				}
				break;

			case TYPE_SECTION:
				view = convertView;
				if (view == null) {
					LayoutInflater layoutInflaterHeader = (LayoutInflater) getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					view = layoutInflaterHeader.inflate(R.layout.directory_common_listheader, null);
				}

				// add padding to the last row
				if (position == getCount() - 1) {
					int px = (int) (40 * ApplicationController.density);
					view.setPadding(0, 0, 0, px);
				} else
					view.setPadding(0, 0, 0, 0);

				TextView textView1 = (TextView) view.findViewById(R.id.header);
				String testamentTitle = (String) getItem(position);

				if (textView1 != null) {
					textView1.setText(testamentTitle);
				}
				break;
			}
			return view;
		}

	}

}
