/*
 * Holds one Twitter account as plain string fields: its name, when it was added, and the url its
 * own tweets are read from.
 */
package com.talredex.Straxis.Twitter.Model;

/**
 * One account of the twitter feed: its name, when it was added, and the url of its own tweets.
 */
public class TwitterAccount {

	private String account;
	private String createdOn;
	private String feedURL;

	public TwitterAccount() {
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setFeedURL(String feedURL) {
		this.feedURL = feedURL;
	}

	public String getFeedURL() {
		return feedURL;
	}

	/**
	 * Joins all three fields with labels; a field never set prints as "null".
	 */
	public String toString() {
		return "Account:" + account + " CreatedOn:" + createdOn + " Feed:" + feedURL;
	}
}
