/*
 * A subclass builds its model from SAX callbacks. It then exposes the model either as one
 * Parcelable or as a list with the list items' creator, and getParcelType says which form applies.
 * isToCache and getCacheFileName tell the caching task whether to store the model and under what
 * file name.
 */
package com.talredex.Straxis.Common.Parser;

import android.os.Parcelable;

import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler whose parsed model DownloadOrRetreiveTask can cache as a Parcel and load back in
 * place of the feed.
 */
public abstract class BaseParser extends DefaultHandler {

	/**
	 * Whether the model is one Parcelable (getModelData) or a list of them (getModelList).
	 */
	public enum ParcelType {
		/**
		 * Picks which of getModelData or getModelList plus getModelCreator the cache reads and
		 * writes.
		 */
		TYPE_PARCELABLE, TYPE_PARCELABLE_LIST
	}

	public abstract Parcelable getModelData();

	public abstract void setModelData(Parcelable model);

	/**
	 * The list the cached items are read back into, so it must not be replaced between parse and
	 * load.
	 */
	public abstract List<? extends Parcelable> getModelList();

	/**
	 * The creator of the list's items.
	 */
	@SuppressWarnings("rawtypes")
	public abstract Parcelable.Creator getModelCreator();

	public abstract ParcelType getParcelType();

	public abstract boolean isToCache();

	public abstract String getCacheFileName();
}
