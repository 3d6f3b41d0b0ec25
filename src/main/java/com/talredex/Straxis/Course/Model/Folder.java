/*
 * A node in a course tree that holds courses, nested subfolders and a partial flag. CourseList
 * uses the partial flag to decide whether a child screen downloads the subfolder or receives it
 * whole. Parcelling recurses through writeParcelable, so one parcelled folder carries its whole
 * subtree of courses and folders. Unlike Course, its setters store values untrimmed.
 */
package com.talredex.Straxis.Course.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Folder implements Parcelable {
 
	private String name = ""; 
	private String id = "";
	/**
	 * Set by whoever builds the folder; CourseList reads it when a subfolder is opened.
	 */
	private boolean partial = false;
	private ArrayList<Course> courses = new ArrayList<Course>();
	
	private ArrayList<Folder> subfolders = new ArrayList<Folder>();
	public Folder() {}
	
	public Folder(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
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
		this.id = id;
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	} 
	
	/**
	 * @param partial the partial to set
	 */
	public void setPartial(boolean partial) {
		this.partial = partial;
	}
	
	/**
	 * @return the partial
	 */
	public boolean isPartial() {
		return partial;
	}
	
	/**
	 * @param course the course to add
	 */
	public void addCourse(Course course) {
		this.courses.add(course);
	}
	
	/**
	 * @return the courses
	 */
	public ArrayList<Course> getCourses() {
		return courses;
	}

	public int getCourseCount() {
		return courses.size();
	}

	public void addSubfolder(Folder subfolder) {
		subfolders.add(subfolder);
	}
	
	public ArrayList<Folder> getSubfolders() {
		return subfolders;
	}

	public int getSubfolderCount() {
		return subfolders.size();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name);
		if(courses.size() > 0)
			sb.append("\n").append("Courses: ").append(courses.toString());
		if(subfolders.size() > 0)
			sb.append("\n").append("Subfolders: ").append(subfolders.toString());
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	
		dest.writeString(name);
		dest.writeString(id);
		// A Parcel has no plain boolean write here, so the flag travels as 1 or 0, and
		// readFromParcel treats any nonzero value as true.
		if(partial)
			dest.writeInt(1);
		else
			dest.writeInt(0);

		// The layout is a course count, then the courses, then a subfolder count, then the
		// subfolders; readFromParcel must read in this order.
		dest.writeInt(courses.size());
		for(Course course : courses) {
			dest.writeParcelable(course,flags);
		}
		dest.writeInt(subfolders.size());
		for(Folder folder : subfolders) {
			// Each subfolder writes its own courses and subfolders, so the whole nested tree is
			// parcelled; a deep tree makes a deep recursion.
			dest.writeParcelable(folder,flags);
		}
	}
	
	public void readFromParcel(Parcel source) {
		
		name = source.readString();
		id = source.readString();
		int part = source.readInt();
		
		// For example, a stored 1 gives true and a stored 0 gives false.
		partial = (part != 0) ? true : false;

		int courseCount = source.readInt();
		
		for(int i = 0; i < courseCount; i++) {	
			// The class loader lets the Parcel find Course's CREATOR when it unmarshals each item.
			Course course =  (Course) source.readParcelable(Course.class.getClassLoader());
			addCourse(course);
		}
		
		int subfolderCount = source.readInt();
		
		for(int j = 0; j < subfolderCount; j++) {	
			// Recursion: each nested Folder is rebuilt through the same CREATOR and
			// readFromParcel.
			Folder subfolder =  (Folder) source.readParcelable(Folder.class.getClassLoader());
			addSubfolder(subfolder);
		}
	}
	
    /**
     * Parcelable requires this static CREATOR for getParcelable, as used in CourseList, and for
     * nested readParcelable calls.
     */
    public static final Parcelable.Creator<Folder> CREATOR
    = new Parcelable.Creator<Folder>() {
    	@Override
    	public Folder createFromParcel(Parcel in) {
    		return new Folder(in);
    	}
 
    	@Override
    	public Folder[] newArray(int size) {
    		return new Folder[size];
    	}
    };


	
	
}
