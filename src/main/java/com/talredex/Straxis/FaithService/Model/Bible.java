/*
 * Mirrors the feed's nesting with four nested classes; each holds a title and a list of the next
 * level down, ending at Chapter, which holds a title and a link. Gson maps JSON keys to fields
 * through @SerializedName, so spellings such as "Title", "bookgroups" and "Link" must match the
 * feed exactly, case included. Parceling recurses: each level writes its title and then its list
 * through writeTypedList. Each Parcel constructor reads in that same order into the list its field
 * initializer created.
 */
package com.talredex.Straxis.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bible index that Gson fills from the "bible" JSON feed: testaments, their book groups, the
 * books of a group and the chapters of a book, each chapter with a link to its text. The whole
 * tree is Parcelable: it is cached as a parcel and a book group is passed to FaithBookGroup.
 * Lists start empty, so a missing array reads as none.
 */
public class Bible implements Parcelable {

	/**
	 * Gson builds Bible through this class's no-arg constructor, so the initializer runs and a
	 * feed without a "testaments" key leaves the list empty.
	 */
	@SerializedName("testaments")
	private List<Testament> testaments = new ArrayList<Testament>();

	public Bible() {
	}

	public Bible(Parcel source) {
		// Fills the initializer's list with one Testament per entry, each rebuilt through
		// Testament.CREATOR.
		source.readTypedList(testaments, Testament.CREATOR);
	}

	/**
	 * @return the testaments; an ArrayList, as Gson and the parcel both build one
	 */
	public List<Testament> getTestaments() {
		return testaments;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(testaments);
	}

	public static final Parcelable.Creator<Bible> CREATOR = new Parcelable.Creator<Bible>() {

		public Bible createFromParcel(Parcel source) {
			return new Bible(source);
		}

		public Bible[] newArray(int size) {
			return new Bible[size];
		}
	};

	/**
	 * A testament: a title and its book groups.
	 */
	public static class Testament implements Parcelable {

		/**
		 * The key is capitalized while the array keys are lowercase; Gson matches keys by exact
		 * case.
		 */
		@SerializedName("Title")
		private String title;

		@SerializedName("bookgroups")
		private List<BookGroup> bookGroups = new ArrayList<BookGroup>();

		public Testament() {
		}

		public Testament(Parcel source) {
			title = source.readString();
			// Reads the title first and then the groups, the same order writeToParcel uses.
			source.readTypedList(bookGroups, BookGroup.CREATOR);
		}

		public String getTitle() {
			return title;
		}

		public List<BookGroup> getBookGroups() {
			return bookGroups;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeTypedList(bookGroups);
		}

		public static final Parcelable.Creator<Testament> CREATOR = new Parcelable.Creator<Testament>() {

			public Testament createFromParcel(Parcel source) {
				return new Testament(source);
			}

			public Testament[] newArray(int size) {
				return new Testament[size];
			}
		};
	}

	/**
	 * A group of books (for example the Gospels): a title and its books.
	 */
	public static class BookGroup implements Parcelable {

		@SerializedName("Title")
		private String title;

		@SerializedName("books")
		private List<Book> books = new ArrayList<Book>();

		public BookGroup() {
		}

		public BookGroup(Parcel source) {
			title = source.readString();
			// Reads the title and then the books, matching writeToParcel; each book in turn reads
			// its own chapters.
			source.readTypedList(books, Book.CREATOR);
		}

		public String getTitle() {
			return title;
		}

		public List<Book> getBooks() {
			return books;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeTypedList(books);
		}

		public static final Parcelable.Creator<BookGroup> CREATOR = new Parcelable.Creator<BookGroup>() {

			public BookGroup createFromParcel(Parcel source) {
				return new BookGroup(source);
			}

			public BookGroup[] newArray(int size) {
				return new BookGroup[size];
			}
		};
	}

	/**
	 * A book: a title and its chapters.
	 */
	public static class Book implements Parcelable {

		@SerializedName("Title")
		private String title;

		/**
		 * Stays empty when the feed has no "chapters" key for this book.
		 */
		@SerializedName("chapters")
		private List<Chapter> chapters = new ArrayList<Chapter>();

		public Book() {
		}

		public Book(Parcel source) {
			title = source.readString();
			// Reads the title and then the chapters, matching writeToParcel.
			source.readTypedList(chapters, Chapter.CREATOR);
		}

		public String getTitle() {
			return title;
		}

		public List<Chapter> getChapters() {
			return chapters;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeTypedList(chapters);
		}

		public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {

			public Book createFromParcel(Parcel source) {
				return new Book(source);
			}

			public Book[] newArray(int size) {
				return new Book[size];
			}
		};
	}

	/**
	 * A chapter: its title as text (a button label, e.g. "1") and the link to its text.
	 */
	public static class Chapter implements Parcelable {

		/**
		 * Kept as a String even when the feed gives a chapter number, so it can be used directly
		 * as a label.
		 */
		@SerializedName("Title")
		private String title;

		/**
		 * Null when the feed gives no "Link" for this chapter.
		 */
		@SerializedName("Link")
		private String link;

		public Chapter() {
		}

		public Chapter(Parcel source) {
			// Reads the title and then the link, the two strings writeToParcel writes.
			title = source.readString();
			link = source.readString();
		}

		public String getTitle() {
			return title;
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
		 * Book's Parcel constructor passes this creator to readTypedList to rebuild each chapter.
		 */
		public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {

			public Chapter createFromParcel(Parcel source) {
				return new Chapter(source);
			}

			public Chapter[] newArray(int size) {
				return new Chapter[size];
			}
		};
	}
}
