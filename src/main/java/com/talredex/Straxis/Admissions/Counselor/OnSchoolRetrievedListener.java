package com.talredex.Straxis.Admissions.Counselor;

import com.talredex.Straxis.Admissions.Counselor.Model.School;

import java.util.ArrayList;

/**
 * Called by RetreiveSchoolTask on the UI thread when the school list has been fetched.
 */
public interface OnSchoolRetrievedListener {

	/**
	 * @param schools the schools read, or null when the fetch failed
	 * @param errorCode the number of schools, or -1 when the fetch failed
	 */
	public void onSchoolRetreived(ArrayList<School> schools, int errorCode);
}
