/*
 * Holds one calendar event. Every text setter passes its value through notNull, so the text
 * getters never return null, while date and pubDate stay null until they are set. equals and
 * hashCode both key on the guid, so a list or set treats two copies of the same feed event as one,
 * and an event without a guid as distinct from every other.
 */
package com.talredex.Straxis.Calendar.Model;

import java.util.Date;

/**
 * One calendar event, read from the feed or from the event tables. The text fields start as ""
 * and a null (a NULL column) is kept as "", because the adapter calls length() and contains() on
 * the event times. Two events with the same non-empty guid are equal, so a page fetched twice does
 * not add its events twice to the list.
 */
public class Event {

	private String title = "";
	private String description = "";
	private String url = "";
	private String location = "";
	/** Time of day, "HH:mm:ss". */
	private String eventTime = "";
	/** Text shown instead of the time when the feed gives one. */
	private String eventTimeOverride = "";
	private String categoryId = "";
	private String guid = "";
	private String pubTime = "";
	private Date date;
	private Date pubDate;

	public Event() {
	}

	/**
	 * Turns a null, such as a NULL column, into "" and returns any other value unchanged.
	 */
	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	public void setTitle(String title) {
		this.title = notNull(title);
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = notNull(description);
	}

	public String getDescription() {
		return description;
	}

	public void setUrl(String url) {
		this.url = notNull(url);
	}

	public String getUrl() {
		return url;
	}

	public void setLocation(String location) {
		this.location = notNull(location);
	}

	public String getLocation() {
		return location;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = notNull(eventTime);
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTimeOverride(String eventTimeOverride) {
		this.eventTimeOverride = notNull(eventTimeOverride);
	}

	public String getEventTimeOverride() {
		return eventTimeOverride;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = notNull(categoryId);
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setGuid(String guid) {
		this.guid = notNull(guid);
	}

	public String getGuid() {
		return guid;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = notNull(pubTime);
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public Date getPubDate() {
		return pubDate;
	}

	@Override
	public boolean equals(Object o) {
		// Returns true at once for the same object, which also covers an event whose guid is
		// empty.
		if (this == o)
			return true;
		if (!(o instanceof Event))
			return false;
		// Without a guid an event is only equal to itself.
		return guid.length() > 0 && guid.equals(((Event) o).guid);
	}

	@Override
	public int hashCode() {
		// Matches equals: events with the same non-empty guid hash alike, and an event with an
		// empty guid falls back to its identity hash, because it equals only itself.
		return guid.length() > 0 ? guid.hashCode() : System.identityHashCode(this);
	}
}
