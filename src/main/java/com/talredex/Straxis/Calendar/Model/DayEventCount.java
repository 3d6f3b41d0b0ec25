/*
 * Pairs one day's Date with its number of events. The date stays null and the count stays 0 until
 * they are set.
 */
package com.talredex.Straxis.Calendar.Model;

import java.util.Date;

/**
 * The number of events on one day of a month, as the month feed gives it.
 */
public class DayEventCount {

	private Date date;
	private int count;

	public DayEventCount() {
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
