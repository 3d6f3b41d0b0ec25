/*
 * Holds one tweet as plain string fields set by the feed code. createdAt keeps the time as sent,
 * while diffTime holds the already formatted relative time that the list rows show.
 */
package com.talredex.Straxis.Twitter.Model;

/**
 * One status of a twitter feed: its time (as sent and relative to now), text and author.
 */
public class Tweet {

	private String createdAt;
	private String diffTime;
	private String text;
	private String profileURL;
	private String screenName;

	public Tweet() {
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setDiffTime(String diffTime) {
		this.diffTime = diffTime;
	}

	public String getDiffTime() {
		return diffTime;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setProfileURL(String profileURL) {
		this.profileURL = profileURL;
	}

	public String getProfileURL() {
		return profileURL;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getScreenName() {
		return screenName;
	}

	/**
	 * Prints the screen name with an "@", the text, and the time as sent in parentheses.
	 */
	public String toString() {
		return "@" + screenName + " " + text + " (" + createdAt + ")";
	}
}
