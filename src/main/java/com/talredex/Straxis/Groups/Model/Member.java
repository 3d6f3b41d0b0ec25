/*
 * Holds one member's four strings and writes them to a Parcel in a fixed order that the Parcel
 * constructor reads back, so Group can carry its members inside its own parcel.
 */
package com.talredex.Straxis.Groups.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a group. It travels inside the Group parcel. The image URL stays null when the
 * feed gives none, so no image is shown.
 */
public class Member implements Parcelable {

  private String id;
  /**
   * Starts as "" so a member with no name set returns an empty string; a null set here is
   * parcelled and read back as null.
   */
  private String name = "";
  private String urlToImage;
  private String iservID;

  public Member() {
  }

  /**
   * Reads the fields in the order writeToParcel writes them.
   */
  public Member(Parcel source) {
    id = source.readString();
    name = source.readString();
    urlToImage = source.readString();
    iservID = source.readString();
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setUrlToImage(String urlToImage) {
    this.urlToImage = urlToImage;
  }

  public String getUrlToImage() {
    return urlToImage;
  }

  public void setIservID(String iservID) {
    this.iservID = iservID;
  }

  public int describeContents() {
    return 0;
  }

  /**
   * A new field must be written here and read in the constructor at the same position.
   */
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(urlToImage);
    dest.writeString(iservID);
  }

  public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {

    public Member createFromParcel(Parcel source) {
      return new Member(source);
    }

    public Member[] newArray(int size) {
      return new Member[size];
    }
  };
}
