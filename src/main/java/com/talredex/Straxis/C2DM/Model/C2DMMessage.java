package com.talredex.Straxis.C2DM.Model;

/**
 * Holds the fields of one push payload as onMessage parses them from JSON. codeSegmentID keeps its
 * default 0 when unset, and the receiver reads 0 as no app content, choosing between the main
 * screen and a web view by url.
 */
public class C2DMMessage {
	private String subTitle;
	private String url;
	private String codeIdentifier;
	private int codeSegmentID;
	private String guid;
	private String title;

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

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setCodeSegmentID(int codeSegmentID) {
		this.codeSegmentID = codeSegmentID;
	}

	public int getCodeSegmentID() {
		return codeSegmentID;
	}

	public void setCodeIdentifier(String codeIdentifier) {
		this.codeIdentifier = codeIdentifier;
	}

	public String getCodeIdentifier() {
		return codeIdentifier;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

}
