/*
 * Gives one UUID per install that stays the same across runs. The constructor first reads the UUID
 * saved in the "device_id" preferences. If none is saved, it derives a name-based UUID from
 * ANDROID_ID, or makes a random one when ANDROID_ID is null, and commits it. getDeviceUuid then
 * returns that value.
 */
package com.talredex.Straxis.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A UUID for this device that stays the same across runs: made once from ANDROID_ID (or at random
 * when there is none) and kept in the preferences.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			uuid = UUID.fromString(id);
		} else {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId != null) {
				// A name-based UUID is deterministic, so the same ANDROID_ID yields the same UUID
				// even if the preferences are wiped.
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
			} else {
				uuid = UUID.randomUUID();
			}
			// commit writes to disk before the constructor returns, so a second instance created
			// right after reads the same value.
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
