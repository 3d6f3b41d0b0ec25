/*
 * Holds the fields of one post, filled through setters and read through getters. It is not
 * Parcelable, so it can be passed only as an object reference, not in an intent or parcel. Every
 * string except urlToAuthorImage starts as "".
 */
package com.talredex.Straxis.Discussion.Model;

/**
 * One post of a discussion topic or a group. The author image stays null when the feed gives
 * none, so no image is shown; the publication date starts as "" because the list cuts it with
 * length().
 */
public class Posts {

	private String pubDate = "";
	private String description = "";
	private String topic = "";
	private String topicId = "";
	private String author = "";
	private String urlToAuthorImage;
	private String iservID = "";

	public Posts() {
	}

	/**
	 * The setter stores exactly what it is given, so passing null replaces the "" default with
	 * null.
	 */
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubDate() {
		return pubDate;
	}

	/**
	 * Stores the text as given, without trimming it or changing any markup.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	public void setUrlToAuthorImage(String urlToAuthorImage) {
		this.urlToAuthorImage = urlToAuthorImage;
	}

	public String getUrlToAuthorImage() {
		return urlToAuthorImage;
	}

	public void setIservID(String iservID) {
		this.iservID = iservID;
	}
}
