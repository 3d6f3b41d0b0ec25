/*
 * Stand-in for the client library of Google's retired push messaging service, Android Cloud to
 * Device Messaging (C2DM, package com.google.android.c2dm; the service was shut down in 2015).
 * Only what the app calls is here. register() sends the registration request to the Google
 * services package as the library did; nothing answers it any more, so a registration id only
 * arrives if a REGISTRATION intent is delivered to C2DMBroadcastReceiver.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C2DMessaging {
	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String EXTRA_SENDER = "sender";
	public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
	public static final String GSF_PACKAGE = "com.google.android.gsf";

	/**
	 * Asks the push service for a registration id for this app and the given sender account. The
	 * answer comes back as a REGISTRATION broadcast, handed to the app's C2DMBaseReceiver.
	 */
	public static void register(Context context, String senderId) {
		// FLAG_IMMUTABLE differs from the library, which passed no flags. Recent Android versions
		// reject a PendingIntent made without a mutability flag.
		Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
		registrationIntent.setPackage(GSF_PACKAGE);
		// The pending intent tells the push service which app is asking.
		registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
				PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		registrationIntent.putExtra(EXTRA_SENDER, senderId);
		context.startService(registrationIntent);
	}
}
