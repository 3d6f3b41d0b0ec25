/*
 * Shows a course that arrives in the launching intent. onCreate sets the layout and title, reads
 * the parcelable, and only then calls setDetails, which needs detailArea to be set first. Each
 * Section becomes one inflated block, added to detailArea in list order. The block is a table of
 * rows when the section has fields and plain HTML text when it has none. headerResource is set in
 * the constructor and read in onCreate, so a subclass can change the header by assigning it in its
 * own constructor.
 */
package com.talredex.Straxis.Course.Activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Course.Model.Course;
import com.talredex.Straxis.Course.Model.Section;
import com.talredex.Straxis.R;

import java.util.Map;

/**
 * Shows one course item passed in the "course" extra: its name, then a block per section. A
 * section with fields is shown as a table of name/value rows, any other section as its text.
 * Subclasses (ReferenceDetails) only change the header.
 */
public class CourseDetails extends BaseFrameActivity {

	/**
	 * The subclass constructor runs before onCreate, so an assignment made there is the value
	 * setActivityTitle receives.
	 */
	protected int headerResource;
	private Course course;
	private LinearLayout detailArea;

	public CourseDetails() {
		super();
		this.headerResource = R.string.course;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentPane(R.layout.course_coursedetails_main);
		setActivityTitle(headerResource);

		// Returns null when the intent has no "course" extra; the check below then skips
		// setDetails.
		course = getIntent().getParcelableExtra("course");
		detailArea = (LinearLayout) findViewById(R.id.detailarea);

		// Without a course the layout is left as it is.
		if(course != null)
			setDetails();
	}

	/**
	 * Fills the heading and adds one block per section to the detail area, in feed order.
	 */
	private void setDetails() {
		TextView heading = (TextView) findViewById(R.id.topheading);
		heading.setText(course.getName());

		LayoutInflater factory = LayoutInflater.from(this);

		for(Section section : course.getSections()) {
			View block;
			// A null content becomes "", so the length test and Html.fromHtml never see null.
			// Trimming makes content that is only whitespace count as empty.
			String content = section.getContent() == null ? "" : section.getContent().trim();

			if(section.getFields().size() > 0) {
				// With a null parent the XML root's layout parameters are dropped, and addView at
				// the end gives the block default ones.
				block = factory.inflate(R.layout.course_coursedetails_section_table, null);

				TextView sectionHeading = (TextView) block.findViewById(R.id.sectionheading);
				sectionHeading.setText(section.getTitle());

				// Text beside the fields is rare; the view is hidden when there is none.
				TextView details = (TextView) block.findViewById(R.id.sectiondetails);
				if(content.length() > 0)
					details.setText(Html.fromHtml(content));
				else
					details.setVisibility(View.GONE);

				TableLayout table = (TableLayout) block.findViewById(R.id.sectiontable);
				// Gives one row per field, in the map's iteration order, which for a Section is
				// the order the fields were added. A null value is shown as an empty cell.
				for(Map.Entry<String, String> field : section.getFields().entrySet()) {
					View row = factory.inflate(R.layout.course_coursedetails_section_detail_row, null);
					TextView key = (TextView) row.findViewById(R.id.sectionkey);
					key.setText(field.getKey());
					TextView value = (TextView) row.findViewById(R.id.sectionvalue);
					value.setText(field.getValue() == null ? "" : field.getValue().trim());
					table.addView(row);
				}
			}
			else {
				block = factory.inflate(R.layout.course_coursedetails_section_text, null);

				TextView sectionHeading = (TextView) block.findViewById(R.id.sectionheading);
				sectionHeading.setText(section.getTitle());

				TextView text = (TextView) block.findViewById(R.id.sectiontext);
				// With empty content this sets an empty text. HTML tags in the content are shown
				// as styled text, not as markup.
				text.setText(Html.fromHtml(content));
			}
			detailArea.addView(block);
		}
	}

	@Override
	protected void onBackButtonPressed(View v) {
		// Closes this screen and returns to whatever started it.
		finish();
	}

	/**
	 * The forward button does nothing on this screen.
	 */
	@Override
	protected void onForwardButtonPressed(View v) {
	}
}
