/*
 * Carries summary figures for an event feed, a record count, earliest and latest dates, a
 * show-time flag and an update timestamp, and lets Android pass them between components in a
 * Parcel. writeToParcel and the Parcel constructor must stay in step: the int count, the two dates
 * as formatted strings, the flag as "true" or "false", then the long timestamp, in that order.
 * Dates cross through the two getFormattedDate overloads, which share one pattern.
 */
package com.talredex.Straxis.Calendar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventMetadata implements Parcelable {

    private int recordCount;
    private Date minDate, maxDate;
    private boolean showTime;

    private long lastInternalUpdatedTime;

    public EventMetadata() {

    }


    /**
     * Reads in the exact order writeToParcel writes; changing one side alone shifts every later
     * value.
     */
    public EventMetadata(Parcel source) {
        this.setRecordCount(source.readInt());
        this.setMinDate(getFormattedDate(source.readString()));
        this.setMaxDate(getFormattedDate(source.readString()));
        // Any casing of "true" gives true; every other string gives false.
        this.setShowTime(source.readString().equalsIgnoreCase("true"));
        this.setLastInternalUpdatedTime(source.readLong());
    }

    // Setter-Getter start
    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setLastInternalUpdatedTime(long lastInternalUpdatedTime) {
        this.lastInternalUpdatedTime = lastInternalUpdatedTime;
    }

    public long getLastInternalUpdatedTime() {
        return lastInternalUpdatedTime;
    }
    // Setter-Getter ends

    /*
     * To String
     */
    @Override
    public String toString() {
        return recordCount + " " + minDate + " " + maxDate + " " + showTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getRecordCount());
        dest.writeString(getFormattedDate(this.getMinDate()));
        dest.writeString(getFormattedDate(this.getMaxDate()));
        dest.writeString(isShowTime() ? "true" : "false");
        dest.writeLong(this.getLastInternalUpdatedTime());


    }

    // Creator
    public static final Creator<EventMetadata> CREATOR
            = new Creator<EventMetadata>() {
        @Override
        public EventMetadata createFromParcel(Parcel in) {
            // Android uses this to rebuild an instance from a Parcel.
            return new EventMetadata(in);
        }

        @Override
        public EventMetadata[] newArray(int size) {
            return new EventMetadata[size];
        }
    };


    /**
     * Uses the default locale and time zone; the pattern stops at seconds, so milliseconds are
     * lost in a round trip. A null date becomes a null string.
     */
    private String getFormattedDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy");
        return date == null ? null : formatter.format(date);
    }

    /**
     * Any parse exception is printed and swallowed, and the date comes back null.
     */
    private Date getFormattedDate(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy");
        Date formatedDate = null;
        try {
            formatedDate = formatter.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return formatedDate;
    }
}
