/*
 * Closes a screen and, when its guid marks a notification launch, first starts the main screen
 * chosen by Utils.switchMainScreen.
 */
package com.talredex.Straxis.Common.Listeners;

import android.app.Activity;
import android.content.Intent;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Utils.Utils;

/**
 * Back from a screen that may have been opened from a notification: then there is no main screen
 * under it, so the main screen is started first.
 */
public class BackButtonListener {

	/**
	 * @param guid the guid extra of the screen; longer than 3 characters (a push guid, "c2dm",
	 *            "Radio") means it was opened from a notification
	 */
	public void finish(ApplicationController controller, Activity activity, String guid) {
		if (guid != null && guid.length() > 3) {
			Intent intent = Utils.switchMainScreen(controller, activity, ApplicationController.isInPrimaryUI());
			// CLEAR_TOP brings back a main screen that is already in the task and drops the
			// screens above it, instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
		// The screen is always finished, whether or not the main screen was started first.
		activity.finish();
	}
}
