/*
 * Carries one blog feed item between the blog screens. writeToParcel writes showImage as an int (1
 * or 0) followed by ten strings in a fixed order. The Parcel constructor reads them back in
 * exactly that order, and CREATOR calls it when Android rebuilds the list from an Intent extra. If
 * one side is reordered, or a field is added to one side only, every later string shifts into the
 * wrong field.
 */
package com.talredex.Straxis.Blog.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the blog feed. It is passed between the blog screens in an ArrayList extra, so
 * every field goes through the Parcel. Strings start as "" because the adapter calls length()
 * on the image URL and the list filters on the category.
 */
public class BlogItem implements Parcelable {

	private boolean showImage;
	private String title = "";
	private String description = "";
	private String link = "";
	private String author = "";
	private String pubDate = "";
	private String diffTime = "";
	private String content = "";
	private String category = "";
	private String iservGUID = "";
	private String imageURL = "";

	/**
	 * Leaves showImage false and every string "", which is the state the parser fills in.
	 */
	public BlogItem() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public BlogItem(Parcel source) {
		// Only 1 reads back as true; writeToParcel only ever writes 1 or 0.
		showImage = source.readInt() == 1;
		// A string set to null is written as null and read back as null, so the "" default does
		// not survive a null setter call.
		title = source.readString();
		description = source.readString();
		link = source.readString();
		author = source.readString();
		pubDate = source.readString();
		diffTime = source.readString();
		content = source.readString();
		category = source.readString();
		iservGUID = source.readString();
		imageURL = source.readString();
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}

	public boolean isShowImage() {
		return showImage;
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

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubDate() {
		return pubDate;
	}

	/**
	 * @param diffTime how long ago the item was published, as shown in the list
	 */
	public void setDiffTime(String diffTime) {
		this.diffTime = diffTime;
	}

	public String getDiffTime() {
		return diffTime;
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

	/**
	 * The setter name starts with a lowercase i. The value is still written to the Parcel even
	 * though it has no getter here.
	 */
	public void setiservGUID(String iservGUID) {
		this.iservGUID = iservGUID;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	/**
	 * Returns 0 because the item holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be added here and in the Parcel constructor at the same position.
		dest.writeInt(showImage ? 1 : 0);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(link);
		dest.writeString(author);
		dest.writeString(pubDate);
		dest.writeString(diffTime);
		dest.writeString(content);
		dest.writeString(category);
		dest.writeString(iservGUID);
		dest.writeString(imageURL);
	}

	/**
	 * Parcel finds this through reflection, so it must stay public, static, final and named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<BlogItem> CREATOR = new Parcelable.Creator<BlogItem>() {

		public BlogItem createFromParcel(Parcel source) {
			return new BlogItem(source);
		}

		public BlogItem[] newArray(int size) {
			return new BlogItem[size];
		}
	};
}
