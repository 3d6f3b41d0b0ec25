/*
 * Shows the books of the BookGroup passed under the "bookgroup" extra. Each book appears as a
 * header row with its title, followed by a five-column grid of chapter buttons. Nothing is
 * downloaded: onResume calls setList, which binds a new adapter built from the intent data.
 * Tapping a chapter button opens URLWebView with the chapter link, which each button carries in
 * its tag.
 */
package com.talredex.Straxis.FaithService.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FaithService.Model.Bible;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;

import java.util.List;

/**
 * 
 * FaithBookGroup activity will display the books of the selected bookGroup with their chapters.
 **/
public class FaithBookGroup extends BaseRetrieveListActivity {

	private Bible.BookGroup bookGroup;
	private CustomGridAdapter customGridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bookGroup = (Bible.BookGroup) getIntent().getExtras().get("bookgroup");
		// Without a group, the title falls back to the Bible heading and setList binds nothing.
		if (bookGroup == null) {
			titleTextView.setText(R.string.bible_heading);
			setTitle(R.string.bible_heading);
		} else {
			titleTextView.setText(bookGroup.getTitle());
			setTitle(bookGroup.getTitle());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		setList();
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {

	}

	@Override
	public void onFeedRetrevied(int statusCode) {

	}

	@Override
	protected void retreiveFeed() {

	}

	@Override
	protected void setList() {
		// Shown here and hidden again only after a group has been bound.
		progressBar.setVisibility(View.VISIBLE);
		if (bookGroup != null) {

			customGridAdapter = null;
			customGridAdapter = new CustomGridAdapter(this, bookGroup);

			listView.setAdapter(customGridAdapter);
			listView.setVisibility(View.VISIBLE);
			listView.requestFocus();

			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	/** Each book takes two rows: a title row followed by a grid of its chapters. **/
	private class CustomGridAdapter extends BaseAdapter {

		private static final int TITLE_VIEW = 0;
		private static final int GRID_VIEW = 1;

		private Context context;
		private Bible.BookGroup bookGroup;

		public CustomGridAdapter(Context context, Bible.BookGroup bookGroup) {
			this.context = context;
			this.bookGroup = bookGroup;
		}

		@Override
		public int getCount() {
			// Two rows per book, so 3 books give 6 rows: even positions 0, 2 and 4 are titles, odd
			// positions 1, 3 and 5 are grids, and position >> 1 gives the book index.
			return bookGroup.getBooks().size() << 1;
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
		public boolean isEnabled(int position) {
			// Title rows are disabled, so only grid rows count as enabled list items.
			return position % 2 == 0 ? false : true;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return position % 2 == 0 ? TITLE_VIEW : GRID_VIEW;
		}

		@Override
		public Object getItem(int position) {
			// Both row types return the book's title; for position 5 that is the title of book 2.
			return position % 2 == 0 ? bookGroup.getBooks().get(position >> 1).getTitle()
					: bookGroup.getBooks().get(position >> 1).getTitle();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			switch (getItemViewType(position)) {
			case TITLE_VIEW:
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
			case GRID_VIEW:
				if (convertView == null) {
					// A list row is measured with no height limit, which a plain GridView answers
					// with one row; measured AT_MOST it takes all its chapter rows.
					GridView gridView = new GridView(context) {
						@Override
						protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
							// The height is shifted right by two because a MeasureSpec keeps its
							// mode in the top two bits, which leaves 30 bits for the size.
							super.onMeasure(widthMeasureSpec,
									MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
						}
					};
					// With five columns, a book of 12 chapters fills three grid rows, and the last
					// row holds two buttons.
					gridView.setNumColumns(5);
					gridView.setTag(position >> 1);
					gridView.setCacheColorHint(context.getResources().getColor(R.color.transparent));
					gridView.setGravity(Gravity.CENTER_HORIZONTAL);
					Utils.dipConverter(context, 5.0F);

					view = gridView;
				} else {
					view = convertView;
				}
				// Set on every bind, so a recycled grid shows the chapters of its current book.
				((GridView) view).setAdapter(new GridAdapter(context,
						bookGroup.getBooks().get(position / 2).getChapters()));
				break;
			default:
				view = convertView;
				break;
			}
			return view;
		}
	}

	/**
	 * Turns a book's chapters into buttons showing each chapter's title, one button per grid cell.
	 */
	private class GridAdapter extends BaseAdapter {
		private List<Bible.Chapter> chapters;
		private Context context;

		public GridAdapter(Context context, List<Bible.Chapter> chapters) {
			this.chapters = chapters;
			this.context = context;
		}

		@Override
		public int getCount() {
			return chapters.size();
		}

		@Override
		public Object getItem(int position) {

			return chapters.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Button btnView;

			if (convertView == null) {
				btnView = new Button(context);
			} else {
				btnView = (Button) convertView;
			}

			// Padding here is in raw pixels, not dip; the styling is reapplied on every bind,
			// because a recycled button may come from another chapter.
			btnView.setPadding(4, 8, 4, 8);
			btnView.setBackgroundDrawable(getResources().getDrawable(R.drawable.page));
			btnView.setTextColor(Color.rgb(80, 90, 130));

			btnView.setText(chapters.get(position).getTitle());
			// A fresh listener is set on each bind, but it reads the tag at tap time, so it always
			// follows the chapter currently shown.
			btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// the tag holds the chapter link
					Intent intent = new Intent(FaithBookGroup.this, URLWebView.class);
					intent.putExtra("Url", v.getTag().toString());
					startActivityForResult(intent, 0);
				}
			});
			btnView.setTag(chapters.get(position).getLink());
			return btnView;
		}
	}

}
