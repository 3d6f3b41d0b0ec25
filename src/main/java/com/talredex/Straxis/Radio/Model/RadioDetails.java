/*
 * Holds one radio station as plain fields, filled in by the feed parser through its setters and
 * read back by the screen and the playback service. No field is checked or defaulted, so any value
 * the feed omits stays null.
 */
package com.talredex.Straxis.Radio.Model;

/**
 * One station of the radio feed: its title, stream url, and the tokens that pick its background
 * image and its logo.
 */
public class RadioDetails {

	private String title;
	private String url;
	/** Names the background image; RadioActivity maps it through bgTokens. */
	private String imageToken;
	/** Names the logo; empty shows the stock logo, others go through logoTokens. */
	private String logoToken;

	public RadioDetails() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Stores into imageToken, so values set here are read back with getImageToken.
	 */
	public void setImageName(String imageName) {
		this.imageToken = imageName;
	}

	public String getImageToken() {
		return imageToken;
	}

	public void setLogoToken(String logoToken) {
		this.logoToken = logoToken;
	}

	public String getLogoToken() {
		return logoToken;
	}

	/**
	 * Joins all four fields with labels; a field never set prints as "null".
	 */
	public String toString() {
		return "Radio:" + title + " Url:" + url + " Image:" + imageToken + " Logo:" + logoToken;
	}
}
