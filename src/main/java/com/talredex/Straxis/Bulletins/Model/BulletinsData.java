/*
 * Parcelable model for a bulletin feed: BulletinsData wraps one BulletinItem, which holds the
 * parsed NewsItem list and the category names. The Gson annotations map a JSON object whose
 * "Bulletins" member holds an "Items" array, while BulletinFeedParser fills the same model by
 * hand. Both classes write their fields to a Parcel in a fixed order, and each reading constructor
 * must mirror its writeToParcel.
 */
package com.talredex.Straxis.Bulletins.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.talredex.Straxis.NewsFeedParser.Model.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class BulletinsData implements Parcelable {
    
    @SerializedName("Bulletins")
    public BulletinItem item = new BulletinItem();

    public BulletinsData() {
    }

    public BulletinsData(Parcel source) {
        // The class loader lets readParcelable find BulletinItem's CREATOR under the class name
        // that writeParcelable recorded.
        this.item = source.readParcelable(getClass().getClassLoader());
    }
    
    public BulletinItem getItem() {
        return item;
    }

    public void setItem(BulletinItem item) {
        this.item = item;
    }
    
    public static class BulletinItem implements Parcelable {
        
        @SerializedName("Items")
        private List<NewsItem> newsItems = new ArrayList<NewsItem>();
        /**
         * With no annotation, Gson maps this to a "categories" member; the parser fills it from a
         * deduplicated set.
         */
        private List<String> categories = new ArrayList<String>();

        public BulletinItem() {
        }
        
        public BulletinItem(Parcel source) {
            // Reads in the order writeToParcel writes, items first and then categories, into the
            // lists made by the field initializers.
            source.readTypedList(this.newsItems, NewsItem.CREATOR);
            source.readStringList(this.categories);
        }
        
        public List<NewsItem> getNewsItems() {
            return newsItems;
        }
        
        public void setNewsItems(List<NewsItem> newsItems) {
            this.newsItems = newsItems;
        }
        
        public List<String> getCategories() {
            return categories;
        }
        
        public void setCategories(List<String> categories) {
            this.categories = categories;
        }
        
        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are set.
            return 0;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.newsItems);
            dest.writeStringList(this.categories);
        }
        
        public static final Parcelable.Creator<BulletinItem> CREATOR = new Parcelable.Creator<BulletinItem>() {

            @Override
            public BulletinItem createFromParcel(Parcel source) {
                return new BulletinItem(source);
            }

            @Override
            public BulletinItem[] newArray(int size) {
                return new BulletinItem[size];
            }
        };
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.item, flags);
    }
    
    public static final Parcelable.Creator<BulletinsData> CREATOR = new Parcelable.Creator<BulletinsData>() {

        
        @Override
        public BulletinsData createFromParcel(Parcel source) {
            return new BulletinsData(source);
        }

        @Override
        public BulletinsData[] newArray(int size) {
            return new BulletinsData[size];
        }
    };
}
