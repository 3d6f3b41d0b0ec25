/*
 * Models a group with its members and flattens both into a Parcel: six strings in a fixed order,
 * then the members, each written by Member.writeToParcel. The Parcel constructor must read in
 * exactly the writing order, because a Parcel carries no field names and a shifted read puts one
 * value in another field without any error.
 */
package com.talredex.Straxis.Groups.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group the user belongs to, with its members. It is passed between the group screens in the
 * "group" extra, members included. The description and image URL stay null when the feed gives
 * none; the member list starts empty.
 */
public class Group implements Parcelable {

  private String groupID;
  private String discussionID;
  /**
   * Starts as "" so a group never given a name returns an empty string rather than null;
   * setName(null) still stores null.
   */
  private String name = "";
  private String description;
  private String urlToImage;
  private String iservGUID;
  private ArrayList<Member> members = new ArrayList<Member>();

  public Group() {
  }

  /**
   * Reads the fields in the order writeToParcel writes them, the members last.
   */
  public Group(Parcel source) {
    groupID = source.readString();
    discussionID = source.readString();
    name = source.readString();
    description = source.readString();
    urlToImage = source.readString();
    iservGUID = source.readString();
    // Fills the list made by the field initializer; a member list written as null reads back as an
    // empty one.
    source.readTypedList(members, Member.CREATOR);
  }

  public void setGroupID(String groupID) {
    this.groupID = groupID;
  }

  public String getGroupID() {
    return groupID;
  }

  public void setDiscussionID(String discussionID) {
    this.discussionID = discussionID;
  }

  public String getDiscussionID() {
    return discussionID;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public void setUrlToImage(String urlToImage) {
    this.urlToImage = urlToImage;
  }

  public String getUrlToImage() {
    return urlToImage;
  }

  public void setIservGUID(String iservGUID) {
    this.iservGUID = iservGUID;
  }

  /**
   * Keeps the given list itself: the parser adds members to it after setting it.
   */
  public void setMembers(ArrayList<Member> members) {
    this.members = members;
  }

  public List<Member> getMembers() {
    // Returns the live list, not a copy, so a caller's changes alter this group.
    return members;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(groupID);
    dest.writeString(discussionID);
    dest.writeString(name);
    dest.writeString(description);
    dest.writeString(urlToImage);
    dest.writeString(iservGUID);
    // Members go last, after iservGUID, to match the constructor.
    dest.writeTypedList(members);
  }

  public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {

    public Group createFromParcel(Parcel source) {
      return new Group(source);
    }

    public Group[] newArray(int size) {
      return new Group[size];
    }
  };
}
