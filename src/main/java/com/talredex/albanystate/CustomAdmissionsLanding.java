/*
 * Customises the admissions landing screen by filling the first five slots of the inherited
 * resources array in the constructor, so they are set before onCreate runs.
 */
package com.talredex.albanystate;

import com.talredex.Straxis.Admissions.Activity.AdmissionsLanding;

public class CustomAdmissionsLanding extends AdmissionsLanding {
	public CustomAdmissionsLanding() {
		super();
		resources[0] = R.drawable.admistoprow;
		resources[1] = R.drawable.admismiddlerow;
		resources[2] = R.drawable.admisbottomrow;
		
		// LINE COLOR
				resources[3] = R.color.black;
				resources[4] = R.color.black;
	}
}
