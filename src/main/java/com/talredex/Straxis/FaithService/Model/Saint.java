/*
 * Saint holds one saint entry: id, guid, title, publication date, HTML text, link and audio URL,
 * each mapped by Gson from its annotated JSON key. SaintDetails receives it through the "saint"
 * extra, shows its title and text, and uses its audio URL for the play button. Parcelling writes
 * one int and then six strings, and the Parcel constructor reads them back in that same order.
 */
package com.talredex.Straxis.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Saint implements Parcelable {

	@SerializedName("SaintId")
	private int saintId;
	
	@SerializedName("iServGuid")
	private String iServGuid;
	
	@SerializedName("Title")
	private String title;
	
	@SerializedName("PubDate")
	private String pubDate;
	
	/**
	 * The HTML body that SaintDetails escapes and loads into its WebView; a null value there
	 * throws during escaping.
	 */
	@SerializedName("TextContent")
	private String textContent;
	
	
	@SerializedName("Link")
	private String link;
	
	/**
	 * SaintDetails sets up the play button only when this is non-null.
	 */
	@SerializedName("Audio")
	private String audioUrl;

	public Saint() {
		
	}
	
	/**
	 * The order here must match writeToParcel exactly: id, guid, title, date, text, link, audio.
	 */
	public Saint(Parcel source) {
		setSaintId(source.readInt());
		setiServGuid(source.readString());
		setTitle(source.readString());
		setPubDate(source.readString());
		setTextContent(source.readString());
		setLink(source.readString());
		setAudioUrl(source.readString());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getSaintId());
		dest.writeString(getiServGuid());
		dest.writeString(getTitle());
		dest.writeString(getPubDate());
        dest.writeString(getTextContent());
        dest.writeString(getLink());
        dest.writeString(getAudioUrl());
	}

	public void setiServGuid(String iServGuid) {
		this.iServGuid = iServGuid;
	}

	public String getiServGuid() {
		return iServGuid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubDate() {
		return pubDate;
	}



	public void setSaintId(int saintId) {
		this.saintId = saintId;
	}

	public int getSaintId() {
		return saintId;
	}

    /**
     * @param audioUrl the audioUrl to set
     */
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * @return the audioUrl
     */
    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * @param textContent the textContent to set
     */
    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    /**
     * @return the textContent
     */
    public String getTextContent() {
        return textContent;
    }

    
	
	/**
	 * Used by Android to rebuild a Saint and by Saints when it reads its typed list.
	 */
	public static final Parcelable.Creator<Saint> CREATOR =
	      new Parcelable.Creator<Saint>() {
		

		public Saint createFromParcel(Parcel source) {
			return new Saint(source);
		}

		public Saint[] newArray(int size) {
			return new Saint[size];
		}
	};

}
