package com.talredex.Straxis.Admissions.Counselor;

import com.talredex.Straxis.Admissions.Counselor.Model.Counselor;

import java.util.ArrayList;

/**
 * Called by RetreiveCounselorTask on the UI thread when the counselor feed has been fetched.
 */
public interface OnCounselorRetreivedListener {

	/**
	 * @param counselors the counselors read, or null when the fetch failed
	 * @param statusCode the number of counselors, or -1 when the fetch failed
	 */
	public void onCounselorsRetreived(ArrayList<Counselor> counselors, int statusCode);
}
