/*
 * Holds a module ID and the list of its submodules, as filled in by SubModuleParser from XML. Only
 * SubModule is Parcelable, so single entries can travel in Intents or Bundles while the
 * SubModuleData holder cannot. A SubModule is written and read field by field in one fixed order,
 * and that order is its whole Parcel format.
 */
package com.talredex.Straxis.SubModuleConfig.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubModuleData {

	private String moduleID;
	/**
	 * Starts as an empty list so insertSubModules can append without a null check; setSubModules
	 * replaces this reference, and passing null there makes later inserts throw.
	 */
	private ArrayList<SubModule> subModules = new ArrayList<SubModule>();
	
	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}

	public String getModuleID() {
		return moduleID;
	}

	public void setSubModules(ArrayList<SubModule> subModules) {
		this.subModules = subModules;
	}
	
	public void insertSubModules(SubModule subModule) {
		this.subModules.add(subModule);
	}		

	/**
	 * Returns the held list itself, so changes a caller makes to it change this object.
	 */
	public ArrayList<SubModule> getSubModules() {
		return subModules;
	}

	public static class SubModule implements Parcelable {
		private String codeIdentifier;
		private String title;
		private int codeSegmentID;	
		private boolean isEnabled;
		private boolean subModuleType;
		private String feedType;
		private String feedURL;
		private String param;	
		/**
		 * Defaults to an empty string for submodules built with the no-arg constructor, so a feed
		 * without a GROUP element leaves group non-null; one read from a Parcel takes whatever
		 * string was written.
		 */
		private String group = "";
		private int subModuleID;
		
		public SubModule() {
		}
		
		/**
		 * Reads fields in exactly the order writeToParcel writes them; reordering either side
		 * without the other shifts every later field, e.g. a string read where an int was written.
		 */
		public SubModule(Parcel source) {
			codeIdentifier = source.readString();
			title = source.readString();
			codeSegmentID = source.readInt();
			// The two booleans travel as one array; the array passed to readBooleanArray must be
			// the same length, 2, as the one written.
			boolean[] boolArray = new boolean[2];
			source.readBooleanArray(boolArray);
			isEnabled = boolArray[0];
			subModuleType = boolArray[1];			
			feedType = source.readString();
			feedURL = source.readString();
			param = source.readString();
			group = source.readString();
			subModuleID = source.readInt();
		}
				
		public void setCodeIdentifier(String codeIdentifier) {
			this.codeIdentifier = codeIdentifier;
		}
		public String getCodeIdentifier() {
			return codeIdentifier;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTitle() {
			return title;
		}
		public void setCodeSegmentID(int codeSegmentID) {
			this.codeSegmentID = codeSegmentID;
		}
		public int getCodeSegmentID() {
			return codeSegmentID;
		}			
		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
		}
		public boolean isEnabled() {
			return isEnabled;
		}
		public void setSubModuleType(boolean subModuleType) {
			this.subModuleType = subModuleType;
		}
		public boolean isSubModuleType() {
			return subModuleType;
		}
		public void setFeedType(String feedType) {
			this.feedType = feedType;
		}
		public String getFeedType() {
			return feedType;
		}
		public void setFeedURL(String feedURL) {
			this.feedURL = feedURL;
		}
		public String getFeedURL() {
			return feedURL;
		}
		public void setParam(String param) {
			this.param = param;
		}
		public String getParam() {
			return param;
		}
		
		public void setGroup(String group) {
			this.group = group;
		}
		
		public String getGroup() {
			return group;
		}
		
		public void setSubModuleID(int subModuleID) {
			this.subModuleID = subModuleID;
		}
		
		public int getSubModuleID() {
			return subModuleID;
		}

		/**
		 * Lets the platform rebuild a SubModule, or an array of them, from a Parcel through the
		 * Parcel constructor.
		 */
		public static final Parcelable.Creator<SubModule> CREATOR = new Parcelable.Creator<SubModule>() {
			@Override
			public SubModule createFromParcel(Parcel source) {
				return new SubModule(source);
			}

			@Override
			public SubModule[] newArray(int size) {
				return new SubModule[size];
			}
		};
		
		@Override
		public int describeContents() {
			// No file descriptors or other special objects are written.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(codeIdentifier);
			dest.writeString(title);
			dest.writeInt(codeSegmentID);
			// Index 0 is isEnabled and index 1 is subModuleType, matching the unpacking in the
			// Parcel constructor.
			boolean[] boolArray = new boolean[2];
			boolArray[0] = isEnabled;
			boolArray[1] = subModuleType;
			dest.writeBooleanArray(boolArray);
			dest.writeString(feedType);
			dest.writeString(feedURL);
			dest.writeString(param);
			dest.writeString(group);
			dest.writeInt(subModuleID);
		}		
	}
}
