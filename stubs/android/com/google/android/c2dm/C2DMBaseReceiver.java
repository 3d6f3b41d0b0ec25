/*
 * Stand-in for C2DMBaseReceiver of the retired Android Cloud to Device Messaging (C2DM) client
 * library (com.google.android.c2dm). An IntentService: C2DMBroadcastReceiver hands it the
 * REGISTRATION and RECEIVE intents of the push service, and it passes them to the app's callbacks
 * (onRegistered / onError / onMessage) on its worker thread.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
	private static final String TAG = "C2DMBaseReceiver";

	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_ERROR = "error";

	/**
	 * The service that receives the intents. The library named it "<app package>.C2DMReceiver";
	 * this app's receiver lives in its framework package.
	 */
	private static final String RECEIVER_CLASS = "com.talredex.Straxis.C2DM.C2DMReceiver";
	private static final String WAKELOCK_KEY = "C2DM_LIB";

	// Keeps the device awake from the broadcast until the service has handled the intent.
	private static PowerManager.WakeLock wakeLock;

	public C2DMBaseReceiver(String name) {
		super(name);
	}

	/** A push message arrived; its payload is in the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	/** The push service refused the registration; errorId is its error code. */
	public abstract void onError(Context context, String errorId);

	/** The push service gave this device a registration id. */
	public abstract void onRegistered(Context context, String registrationId) throws IOException;

	/** The sender account this app registers with. */
	public abstract String getPushEmailID();

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			Context context = getApplicationContext();
			if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
				handleRegistration(context, intent);
			} else if (C2DM_INTENT.equals(intent.getAction())) {
				onMessage(context, intent);
			}
		} finally {
			synchronized (C2DMBaseReceiver.class) {
				if (wakeLock != null && wakeLock.isHeld())
					wakeLock.release();
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		// The library also handles an "unregistered" extra through onUnregistered, stores or
		// clears the registration id, and retries SERVICE_NOT_AVAILABLE with backoff. Here only
		// onError or onRegistered is called, and an intent with neither extra does nothing.
		if (error != null) {
			onError(context, error);
		} else if (registrationId != null) {
			try {
				onRegistered(context, registrationId);
			} catch (IOException e) {
				Log.e(TAG, "Registration error " + e.getMessage());
			}
		}
	}

	/**
	 * Called from C2DMBroadcastReceiver: starts the app's receiver service with the intent.
	 */
	static void runIntentInService(Context context, Intent intent) {
		synchronized (C2DMBaseReceiver.class) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
			}
			wakeLock.acquire();
		}
		intent.setClassName(context, RECEIVER_CLASS);
		context.startService(intent);
	}
}
