/*
 * Stand-in for the Facebook class of the retired Facebook Android SDK (com.facebook.android, before
 * 4.0), a sign-in service that can't be reached here. Only what the share code calls is here.
 * No login can take place, so authorize() and dialog() report a DialogError to the listener and
 * never report success.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {
	/** Sign in through the web dialog even where the Facebook app could do it. */
	public static final int FORCE_DIALOG_AUTH = -1;

	private String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Signs the user in for the given permissions; the listener hears how it ended.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		// Unlike the SDK, which opens a sign-in and reports the outcome later, this calls onError
		// at once, on the caller's thread, and ignores every argument but the listener.
		listener.onError(new DialogError("Facebook sign-in is not available for app " + appId, -1,
				"https://m.facebook.com/dialog/oauth"));
	}

	/**
	 * Opens the named web dialog (e.g. "stream.publish") with its parameters; the listener hears
	 * how it ended.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		// Likewise no dialog opens: onError is called at once and parameters is ignored.
		listener.onError(new DialogError("Facebook dialog \"" + action + "\" is not available", -1,
				"https://m.facebook.com/dialog/" + action));
	}

	/**
	 * Hears how a sign-in or a web dialog ended.
	 */
	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
