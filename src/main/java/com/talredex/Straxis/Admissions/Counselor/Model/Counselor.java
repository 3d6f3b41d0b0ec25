/*
 * Holds one counselor's details as strings that the feed parser fills through the setters and the
 * screens read back through the getters. The setters store whatever they are given, including
 * null, so the empty-string start lasts only until a setter is passed null. Only the name is
 * combined; the other fields come back exactly as they were set.
 */
package com.talredex.Straxis.Admissions.Counselor.Model;

/**
 * A counselor from the counselor feed. Every field starts as "" because the screens call
 * length() and equalsIgnoreCase() on them without null checks.
 */
public class Counselor {

	private String firstName = "";
	private String lastName = "";
	private String iServGUID = "";
	private String title = "";
	private String subTitle = "";
	private String phone = "";
	private String email = "";
	private String link = "";
	private String imgProfile = "";
	private String imgThumbnail = "";
	private String imgLarge = "";
	private String details = "";

	public Counselor() {
	}

	/**
	 * Stored as given; the name is read back only through getFullName.
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return first and last name joined by a space, trimmed when either is blank
	 */
	public String getFullName() {
		// Trim drops the joining space when a part is empty, e.g. "Ana" and "" give "Ana", and two
		// empty names give "".
		return (firstName + " " + lastName).trim();
	}

	/**
	 * The setter is spelled setiServGUID while the getter is getIServGUID, so callers must use
	 * each name exactly as spelled.
	 */
	public void setiServGUID(String iServGUID) {
		this.iServGUID = iServGUID;
	}

	/**
	 * The holder's screens look a counselor up by this value, so it should be unique within a
	 * list.
	 */
	public String getIServGUID() {
		return iServGUID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setImgProfile(String imgProfile) {
		this.imgProfile = imgProfile;
	}

	public String getImgProfile() {
		return imgProfile;
	}

	public void setImgThumbnail(String imgThumbnail) {
		this.imgThumbnail = imgThumbnail;
	}

	public String getImgThumbnail() {
		return imgThumbnail;
	}

	public void setImgLarge(String imgLarge) {
		this.imgLarge = imgLarge;
	}

	public String getImgLarge() {
		return imgLarge;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getDetails() {
		return details;
	}
}
