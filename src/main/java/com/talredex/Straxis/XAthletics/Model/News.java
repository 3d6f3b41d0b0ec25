/*
 * Plain holder for one news item, filled field by field through setters after the no-argument
 * constructor. Every String starts null and isShowImage starts false until it is set; toString
 * gives a short summary for logs.
 */
package com.talredex.Straxis.XAthletics.Model;

/**
 * One item of the athletics news feed (RSS), with the sport it belongs to.
 */
public class News {

	private String sportID;
	/**
	 * Unlike the other fields this is a flag, not text from the item, and it stays false unless
	 * setShowImage(true) is called.
	 */
	private boolean isShowImage;
	private String title;
	private String description;
	private String link;
	private String pubDate;
	private String content;
	private String category;
	private String imageURL;

	public News() {
	}

	public void setSportID(String sportID) {
		this.sportID = sportID;
	}

	public String getSportID() {
		return sportID;
	}

	public void setShowImage(boolean isShowImage) {
		this.isShowImage = isShowImage;
	}

	public boolean isShowImage() {
		return isShowImage;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	/**
	 * Prints only title, pubDate, sportID and link, and any null among them appears as "null".
	 */
	public String toString() {
		return "News:" + title + " (" + pubDate + ") Sport:" + sportID + " Link:" + link;
	}
}
