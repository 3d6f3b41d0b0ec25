/*
 * Supplies app-specific activity classes to the inherited controller: getUIClass resolves the
 * vertical curve activity by name, and getCustomClasses swaps in local subclasses for three module
 * ids while passing the class for any other id through unchanged.
 */
package com.talredex.albanystate;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class ApplicationController extends
		com.talredex.Straxis.ApplicationController.ApplicationController {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Class<? extends Activity> getUIClass(String uiChoice) {
		// Because the class is loaded by name, a failure shows up as a logged exception and a null
		// return; uiChoice is only logged.
		ClassLoader classloader = ApplicationController.class.getClassLoader();
		Class<? extends Activity> theOne = null;
		try {
			Log.d("AppController", uiChoice + "");
			// The vertical curve UI is used whatever the choice
			theOne = (Class<? extends Activity>) classloader
					.loadClass("com.talredex.albanystate.UI.VerticalCurveActivity");
		} catch (Exception e) {
			Log.e("ApplicationController", e.toString());
		}
		return theOne;
	}

	@Override
	public Class<? extends Activity> getCustomClasses(String Classname,
			int moduleID, Intent i,
			Class<? extends Activity> previousClassType) {

		try {
			Class<? extends Activity> theOne = null;

			// Example: moduleID 24 yields CustomLanding, while -1 or 5 leaves theOne null, so the
			// caller's previousClassType comes back untouched.
			if (moduleID != -1) {
				switch (moduleID) {
				case 22:
					theOne = CustomAdmissionsLanding.class;
					break;
				case 24:
					theOne = CustomLanding.class;
					break;
				case 1007:
					theOne = CustomInfo.class;
					break;
				}
			}
			if (theOne != null)
				previousClassType = theOne;
		} catch (Exception e) {
			Log.e("ApplicationController", e.toString());
		}
		return previousClassType;
	}

}
