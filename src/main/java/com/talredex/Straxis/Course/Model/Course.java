/*
 * Holds one course entry: name, id, link, attachment and a list of sections. getType derives the
 * entry's kind from which string is filled. The class is Parcelable, so a Course can travel in an
 * Intent extra or inside a parcelled Folder. writeToParcel and readFromParcel must keep the same
 * field order.
 */
package com.talredex.Straxis.Course.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Course implements Parcelable{

	private String name = "";
	private String id = "";
	
	private String link = "";
	private String attachment = "";
	
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_LINK = 1;
	public static final int TYPE_PDF = 2;
	
	private ArrayList<Section> sections = new ArrayList<Section>();

	public Course() { }

	public Course(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		// The value is trimmed before it is stored, so passing null throws a NullPointerException;
		// the same holds for the other setters.
		this.name = name.trim();
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id.trim();
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link = link.trim();
	}
	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}
	/**
	 * @param attachment the attachment to set
	 */
	public void setAttachment(String attachment) {
		this.attachment = attachment.trim();
	}
	/**
	 * @return the attachment
	 */
	public String getAttachment() {
		return attachment;
	}

	/**
	 * @param section the section to add
	 */
	public void addSection(Section section) {
		this.sections.add(section);
	}
	
	/**
	 * @return the sections
	 */
	public ArrayList<Section> getSections() {
		return sections;
	}
	
	public int getSectionCount() {
		return sections.size();
	}
	
	public int getType() {
		// Link is checked first. If both link and attachment are set, the result is TYPE_LINK; if
		// both are empty, it is TYPE_ITEM.
		if(!link.equalsIgnoreCase(""))
			return TYPE_LINK;
		else if(!attachment.equals(""))
			return TYPE_PDF;
		else
			return TYPE_ITEM;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	
		dest.writeString(name);
		dest.writeString(id);

		dest.writeString(link);
		dest.writeString(attachment);

		// The count is written before the sections so readFromParcel knows how many parcelables to
		// read back.
		int sectionSize = sections.size();
		dest.writeInt(sectionSize);
		
		for(Section section : sections) {
			dest.writeParcelable(section,flags);
		}
	}
	
	/**
	 * Reads in the exact write order: name, id, link, attachment, count, then sections. Sections
	 * are appended, so this relies on being called on a fresh object, as the Parcel constructor
	 * does.
	 */
	public void readFromParcel(Parcel source) {
		
		name = source.readString();
		id = source.readString();
		link = source.readString();
		attachment = source.readString();

		int sectionSize = source.readInt();
		
		for(int i = 0; i < sectionSize; i++) {	
			Section section = source.readParcelable(Section.class.getClassLoader());
			addSection(section);
		}
	}
	
	/**
	 * Parcelable requires this static CREATOR to rebuild a Course; readParcelable in Folder and
	 * intent extras depend on it.
	 */
	public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {

		@Override
		public Course createFromParcel(Parcel source) {
			return new Course(source);
		}

		@Override
		public Course[] newArray(int size) {
			return new Course[size];
		}
	};	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name);
		if(sections.size() > 0)
			sb.append("\n").append("Sections: ").append(sections.toString());
		return sb.toString();
	}
	
	
}
