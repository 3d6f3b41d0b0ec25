/*
 * Keeps the full counselor list and the latest search result in one lazily made, process-wide
 * holder that every screen reaches through getInstance. Both setters turn null into an empty list,
 * so the getters never return null.
 */
package com.talredex.Straxis.Admissions.Counselor;

import com.talredex.Straxis.Admissions.Counselor.Model.Counselor;

import java.util.ArrayList;

/**
 * Keeps the counselor lists for the whole process, so the details screen can find a counselor
 * by GUID without passing it in the Intent. Both lists start empty.
 */
public class CounselorListHolder {

	private static CounselorListHolder instance;

	/** The full list loaded by FindCounselor. */
	private ArrayList<Counselor> counselors = new ArrayList<Counselor>();
	/** The result of the last search. */
	private ArrayList<Counselor> searchResults = new ArrayList<Counselor>();

	private CounselorListHolder() {
	}

	/**
	 * Synchronized so that two threads calling this for the first time at once still share a
	 * single holder.
	 */
	public static synchronized CounselorListHolder getInstance() {
		if(instance == null)
			instance = new CounselorListHolder();
		return instance;
	}

	public ArrayList<Counselor> getCounselors() {
		return counselors;
	}

	/**
	 * Keeps the given list itself; a null list is kept as an empty one.
	 */
	public void setCounselors(ArrayList<Counselor> counselors) {
		this.counselors = counselors != null ? counselors : new ArrayList<Counselor>();
	}

	public ArrayList<Counselor> getSearchResults() {
		return searchResults;
	}

	/**
	 * Null is handled as in setCounselors, so the search screen can clear its results by passing
	 * null.
	 */
	public void setSearchResults(ArrayList<Counselor> searchResults) {
		this.searchResults = searchResults != null ? searchResults : new ArrayList<Counselor>();
	}
}
