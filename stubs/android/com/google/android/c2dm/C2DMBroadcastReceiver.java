/*
 * Stand-in for C2DMBroadcastReceiver of the retired Android Cloud to Device Messaging (C2DM)
 * client library (com.google.android.c2dm). Declared in the manifest for the push service's
 * REGISTRATION and RECEIVE broadcasts; it hands each one to the app's C2DMBaseReceiver service.
 */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// The library then sets the broadcast result to RESULT_OK; this one sets no result.
		C2DMBaseReceiver.runIntentInService(context, intent);
	}
}
