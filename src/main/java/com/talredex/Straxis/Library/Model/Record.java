/*
 * Holds one search result's text fields and a list of name/value details, and flattens all of it
 * into a Parcel: seven strings in a fixed order, then the details, each written by
 * Detail.writeToParcel. The Parcel constructor reads the same sequence back; adding a field to one
 * method and not the other shifts every later value. The details list is built in its initializer,
 * so addToDescription works on a fresh record and readTypedList has a list to fill.
 */
package com.talredex.Straxis.Library.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One book of the library search results with its details. It is passed to LibraryBookDetails as
 * a Parcelable, details included. Text fields start as "" because the screens call length() and
 * equalsIgnoreCase() on them.
 */
public class Record implements Parcelable {

	/**
	 * The "" defaults hold only until a setter is called: setting null stores null, and a null
	 * survives a parcel round trip as null.
	 */
	private String bookTitle = "";
	private String author = "";
	private String publisher = "";
	private String imageURL = "";
	private String bookid = "";
	private String callNumber = "";
	private String status = "";
	/**
	 * Holds the Detail rows of the book, appended in order by addToDescription.
	 */
	private ArrayList<Detail> description = new ArrayList<Detail>();

	public Record() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, the details last.
	 */
	public Record(Parcel source) {
		bookTitle = source.readString();
		author = source.readString();
		publisher = source.readString();
		imageURL = source.readString();
		bookid = source.readString();
		callNumber = source.readString();
		status = source.readString();
		// Details come last, matching writeTypedList in writeToParcel.
		source.readTypedList(description, Detail.CREATOR);
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getBookid() {
		return bookid;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void addToDescription(Detail detail) {
		description.add(detail);
	}

	/**
	 * @return the details in feed order
	 */
	public List<Detail> getDescription() {
		// Returns the live list, not a copy; changes made through it change the record.
		return description;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookTitle);
		dest.writeString(author);
		dest.writeString(publisher);
		dest.writeString(imageURL);
		dest.writeString(bookid);
		dest.writeString(callNumber);
		dest.writeString(status);
		dest.writeTypedList(description);
	}

	public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {

		public Record createFromParcel(Parcel source) {
			return new Record(source);
		}

		public Record[] newArray(int size) {
			return new Record[size];
		}
	};

	/**
	 * A name/value detail of a book; multi-line details are shown in the wide row. The name stays
	 * null until the feed gives one.
	 */
	public static class Detail implements Parcelable {

		private String name;
		/**
		 * value starts as "" and name as null, so a detail with no name set returns null from
		 * getName.
		 */
		private String value = "";
		private boolean multiLine;

		public Detail() {
		}

		public Detail(Parcel source) {
			name = source.readString();
			value = source.readString();
			// The boolean travels as an int: 1 reads back true, any other value false;
			// writeToParcel writes only 1 or 0.
			multiLine = source.readInt() == 1;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setMultiLine(boolean multiLine) {
			this.multiLine = multiLine;
		}

		public boolean isMultiLine() {
			return multiLine;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(value);
			dest.writeInt(multiLine ? 1 : 0);
		}

		/**
		 * Record's constructor uses this creator to rebuild each detail from the parcel.
		 */
		public static final Parcelable.Creator<Detail> CREATOR = new Parcelable.Creator<Detail>() {

			public Detail createFromParcel(Parcel source) {
				return new Detail(source);
			}

			public Detail[] newArray(int size) {
				return new Detail[size];
			}
		};
	}
}
