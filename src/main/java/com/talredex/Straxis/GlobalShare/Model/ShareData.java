/*
 * Holds the text and links for one share action: a name, resource and thumbnail URLs, caption,
 * description, a general message, a separate short message, and an email subject and body. It
 * carries them between Android components as a Parcelable. Every setter turns null into an empty
 * string and the fields start empty, so the getters never return null. writeToParcel and the
 * Parcel constructor move the nine strings in one fixed order, and CREATOR relies on that order to
 * rebuild an instance.
 */
package com.talredex.Straxis.GlobalShare.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareData implements Parcelable {
    /**
     * 
     * Abstract Model of Name Link Caption Description Picture
     */
    private String name = "";
    private String urlResource = "";
    private String urlImgThumbnail = "";
    private String caption = "";
    private String description = "";
    private String message = "";
    private String twitterMessage = "";
    private String emailSubject = "";
    private String emailBody = "";

    /**
     * Required by Parcelable; the framework uses it to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ShareData> CREATOR = new Parcelable.Creator<ShareData>() {
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

    public ShareData() {
    }

    // Write Into Parcel
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly, so a
        // new field has to be added at the same position in both.
        out.writeString(getName());
        out.writeString(getUrlResource());
        out.writeString(getUrlImgThumbnail());
        out.writeString(getCaption());
        out.writeString(getDescription());
        out.writeString(getMessage());
        out.writeString(getTwitterMessage());
        out.writeString(getEmailSubject());
        out.writeString(getEmailBody());
    }

    // reading from Parcel
    public ShareData(Parcel in) {
        // Reads in the order writeToParcel wrote; going through the setters turns any null string
        // read back into an empty one.
        this.setName(in.readString());
        this.setUrlResource(in.readString());
        this.setUrlImgThumbnail(in.readString());
        this.setCaption(in.readString());
        this.setDescription(in.readString());
        this.setMessage(in.readString());
        this.setTwitterMessage(in.readString());
        this.setEmailSubject(in.readString());
        this.setEmailBody(in.readString());
    }

    /**
     * Returning 0 declares that no special objects such as file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    public void setName(String name) {
        this.name = (name == null) ? "" : name;
    }

    public String getName() {
        return name;
    }

    public void setUrlResource(String urlResource) {
        this.urlResource = (urlResource == null) ? "" : urlResource;
    }

    public String getUrlResource() {
        return urlResource;
    }

    public void setUrlImgThumbnail(String urlImgThumbnail) {
        this.urlImgThumbnail = (urlImgThumbnail == null) ? "" : urlImgThumbnail;
    }

    public String getUrlImgThumbnail() {
        return urlImgThumbnail;
    }

    public void setCaption(String caption) {
        this.caption = (caption == null) ? "" : caption;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setDescription(String description) {
        this.description = (description == null) ? "" : description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setMessage(String message) {
        this.message = (message == null) ? "" : message;
    }

    public String getMessage() {
        return message;
    }

    public void setTwitterMessage( String message){
        this.twitterMessage = (message == null) ? "" : message;
    }
    
    public String getTwitterMessage() {
        return twitterMessage;
    }

    public String getShortenedName( int nMaxCharacters) {
        // Returns the name unchanged if it fits. Otherwise it keeps nMaxCharacters - 1 characters
        // and appends one ellipsis character, so the result is exactly nMaxCharacters long: "Hello
        // World" with 5 gives "Hell" plus the ellipsis. When the name is longer, nMaxCharacters
        // must be at least 1, since 0 gives a negative substring end and throws.
        return this.name.length() > nMaxCharacters ? this.name.substring(0, nMaxCharacters - 1) + "\u2026" : this.name;
    }
    
    public String getEmailSubject() {
        return emailSubject;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = (emailSubject == null) ? "" : emailSubject;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = (emailBody == null) ? "" : emailBody;
    }
}
