package com.talredex.Straxis.WebView.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Static Page data structure for module and submodule data
 */
public class StaticPage implements Parcelable {
	private String title;
	private String moduleName;
	private String pageType;
	private String text;
	private String instanceID;
	private String staticPageID;

	/**
	 * Accesor and Mutator Methods
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Set the module name for this static page.
	 * @param moduleName
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	/**
	 * Get the module name for this static page.
	 * @return moduleName
	 */
	public String getModuleName() {
		return moduleName;
	}
	/**
	 * Set the static page type
	 * @param pageType
	 */
	public void setPageType(String pageType) {
		this.pageType = pageType;
	}
	/**
	 * Get this static refers to which type of page
	 * @return pageType
	 */
	public String getPageType() {
		return pageType;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text; 
	}
	/**
	 * Set the static page instance id
	 * @param id
	 */
	public void setInstanceID(String id) {
		this.instanceID = id;
	}
	/**
	 * get the instance id of this static page.
	 * @return instanceID
	 */
	public String getInstanceID() {
		return instanceID;
	}
	/**
	 * Set the static page ID
	 */
	public void setStaticPageID(String id) {
		staticPageID = id;
	}
	/**
	 * Get the static page ID
	 */
	public String getStaticPageID() {
		return staticPageID;
	}
	/* ********************************************************************************************************************
	 * Parcel Data
	 **********************************************************************************************************************/
	public static final Parcelable.Creator<StaticPage> CREATOR = new Parcelable.Creator<StaticPage>() {
		// Rebuilds a page from a Parcel through the Parcel constructor so both use one field
		// order.
		public StaticPage createFromParcel(Parcel in) {
			return new StaticPage(in);
		}
		public StaticPage[] newArray(int size) {
			return new StaticPage[size];
		}
	};
	
	/**
	 * Default Constructor
	 */
	public StaticPage() {
	}
	/**
	 * Fields must be read in the same order writeToParcel writes them; reordering either side
	 * shifts every value into the wrong field.
	 */
	public StaticPage(Parcel in) {
		this.setTitle(in.readString());
		this.setModuleName(in.readString());
		this.setPageType(in.readString());
		this.setText(in.readString());
		this.setInstanceID(in.readString());
		this.setStaticPageID(in.readString());
	}
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are needed.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.getTitle());
		dest.writeString(this.getModuleName());
		dest.writeString(this.getPageType());
		dest.writeString(this.getText());
		dest.writeString(this.getInstanceID());
		dest.writeString(this.getStaticPageID());
	}
}
