/*
 * Carries one article's eight strings and an image flag, and flattens them into a Parcel in the
 * order writeToParcel fixes; the private Parcel constructor reads them back in that order and is
 * reached only through CREATOR. The setters accept any value, including null, which then replaces
 * the "" default and comes back null after a parcel round trip.
 */
package com.talredex.Straxis.NewsFeedParser.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news article: an item of the news feed, or of the bulletins feed.
 */
public class NewsItem implements Parcelable {

	/**
	 * Strings start as "": the list and category screens read the date, description and category
	 * of every item, and a feed item may leave any of them out.
	 */
	private String title = "";
	private String description = "";
	private String link = "";
	private String pubDate = "";
	private String content = "";
	private String category = "";
	private String imageURL = "";
	private String iservGUID = "";
	/**
	 * isShowImage returns false until setShowImage(true) is called.
	 */
	private boolean showImage;

	public NewsItem() {
	}

	/**
	 * Private, so parcels are read only through CREATOR.
	 */
	private NewsItem(Parcel source) {
		title = source.readString();
		description = source.readString();
		link = source.readString();
		pubDate = source.readString();
		content = source.readString();
		category = source.readString();
		imageURL = source.readString();
		iservGUID = source.readString();
		// Stored as an int: 1 means true, anything else false.
		showImage = source.readInt() == 1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	/**
	 * Spelled as its callers spell it; the setter is setiservGUID.
	 */
	public String getiServGUID() {
		return iservGUID;
	}

	public void setiservGUID(String iservGUID) {
		this.iservGUID = iservGUID;
	}

	public boolean isShowImage() {
		return showImage;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(link);
		dest.writeString(pubDate);
		dest.writeString(content);
		dest.writeString(category);
		dest.writeString(imageURL);
		dest.writeString(iservGUID);
		// Written last, so it is read last in the constructor.
		dest.writeInt(showImage ? 1 : 0);
	}

	/**
	 * Android looks up this public static final field by the name CREATOR to rebuild a NewsItem,
	 * so renaming it breaks unparcelling.
	 */
	public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {

		@Override
		public NewsItem createFromParcel(Parcel source) {
			return new NewsItem(source);
		}

		@Override
		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}
	};
}
