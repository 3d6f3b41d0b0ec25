/*
 * Is filled by setTitle and addLine and read back through the getters; unlike the other models it
 * is not Parcelable.
 */
package com.talredex.Straxis.Library.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of the library hours feed: a title (for example a building) and its lines of days and
 * times, in feed order.
 */
public class Hour {

	private String title;
	/**
	 * Created up front so addLine works on a new Hour; getLines returns this live list.
	 */
	private List<Line> lines = new ArrayList<Line>();

	public Hour() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void addLine(Line line) {
		lines.add(line);
	}

	public List<Line> getLines() {
		return lines;
	}

	/**
	 * One row of an hours block, e.g. "Mon-Thu" and "7:30am-12am".
	 */
	public static class Line {

		/**
		 * Both fields stay null until set.
		 */
		private String days;
		private String times;

		public Line() {
		}

		public void setDays(String days) {
			this.days = days;
		}

		public String getDays() {
			return days;
		}

		public void setTimes(String times) {
			this.times = times;
		}

		public String getTimes() {
			return times;
		}
	}
}
