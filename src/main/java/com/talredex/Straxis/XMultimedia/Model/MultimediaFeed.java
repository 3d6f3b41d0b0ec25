/*
 * Holds the entries of a multimedia feed in the order addFeed is called. Each Feed carries its
 * name, type and URL plus two lists, images and medias, which start empty and are filled by
 * addImages and addMedia. Only Media is Parcelable: its title and link are written and read back
 * in the same order, so Media rows can go into an Intent while Image and Feed cannot.
 */
package com.talredex.Straxis.XMultimedia.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The multimedia feed: its FEED entries in feed order. Each Feed holds the images of a gallery
 * (Images / flickr types), the media rows of a Media type, or the url of a YouTube or Link type.
 */
public class MultimediaFeed {

	/**
	 * getFeeds returns this list itself, so changes made through the returned list change the
	 * feed.
	 */
	private ArrayList<Feed> feeds = new ArrayList<Feed>();

	public MultimediaFeed() {
	}

	public void addFeed(Feed feed) {
		feeds.add(feed);
	}

	/**
	 * Never null; empty until a FEED is parsed.
	 */
	public ArrayList<Feed> getFeeds() {
		return feeds;
	}

	public static class Feed {

		/** "1" for the default feed of its type. */
		private String defaultID;
		private String name;
		private String type;
		private String ID;
		private String URL;
		/**
		 * Both lists exist from construction, so a Feed of any type answers getImages and
		 * getMedias with a list, which is empty when that type has no entries.
		 */
		private ArrayList<Image> images = new ArrayList<Image>();
		private ArrayList<Media> medias = new ArrayList<Media>();

		public Feed() {
		}

		public void setDefaultID(String defaultID) {
			this.defaultID = defaultID;
		}

		public String getDefaultID() {
			return defaultID;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setID(String ID) {
			this.ID = ID;
		}

		public String getID() {
			return ID;
		}

		public void setURL(String URL) {
			this.URL = URL;
		}

		public String getURL() {
			return URL;
		}

		/**
		 * Adds one image per call, and duplicates are kept.
		 */
		public void addImages(Image image) {
			images.add(image);
		}

		/**
		 * Never null.
		 */
		public ArrayList<Image> getImages() {
			return images;
		}

		public void addMedia(Media media) {
			medias.add(media);
		}

		/**
		 * Never null.
		 */
		public ArrayList<Media> getMedias() {
			return medias;
		}

		/**
		 * Shows list sizes rather than contents, so an empty list shows as 0.
		 */
		public String toString() {
			return "Feed:" + name + " Type:" + type + " ID:" + ID + " default:" + defaultID
					+ " images:" + images.size() + " medias:" + medias.size();
		}

		/**
		 * One picture of a gallery, at low resolution (grid) and high resolution (slide).
		 */
		public static class Image {
			private String title;
			private String caption;
			private String highResURL;
			private String lowResURL;

			public Image() {
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getTitle() {
				return title;
			}

			public void setCaption(String caption) {
				this.caption = caption;
			}

			public String getCaption() {
				return caption;
			}

			public void setHighResURL(String highResURL) {
				this.highResURL = highResURL;
			}

			public String getHighResURL() {
				return highResURL;
			}

			public void setLowResURL(String lowResURL) {
				this.lowResURL = lowResURL;
			}

			public String getLowResURL() {
				return lowResURL;
			}
		}

		/**
		 * One row of a Media feed: a title and the link it plays or opens. Parcelable because the
		 * rows travel to ItemDisplayer in an Intent.
		 */
		public static class Media implements Parcelable {
			private String title;
			private String link;

			public Media() {
			}

			/**
			 * Reads title and then link, matching writeToParcel. Changing one order without the
			 * other would swap the two strings.
			 */
			public Media(Parcel in) {
				// Same order as writeToParcel.
				title = in.readString();
				link = in.readString();
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getTitle() {
				return title;
			}

			public void setLink(String link) {
				this.link = link;
			}

			public String getLink() {
				return link;
			}

			public int describeContents() {
				return 0;
			}

			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(title);
				dest.writeString(link);
			}

			/**
			 * Lets Parcel and Intent code rebuild Media objects, singly or in typed lists.
			 */
			public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
				public Media createFromParcel(Parcel in) {
					return new Media(in);
				}

				public Media[] newArray(int size) {
					return new Media[size];
				}
			};
		}
	}
}
