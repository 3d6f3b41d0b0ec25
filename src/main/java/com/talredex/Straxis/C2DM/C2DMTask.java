/*
 * Sends this device's push registration token to the server and tries to attach a coarse location
 * first. execute starts location updates and schedules a 30-second fallback. Whichever comes
 * first, the first location fix or the fallback, calls submitLocation, which sends an HTTPS GET to
 * the registration feed URL. The isRegistered flag keeps the fallback from submitting a second
 * time, and both paths remove the location listener.
 */
package com.talredex.Straxis.C2DM;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.talredex.Straxis.BGService.Tasks.BGServiceTask;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DeviceUuidFactory;
import com.talredex.Straxis.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class C2DMTask extends BGServiceTask implements LocationListener {

	private static final String TAG = "C2DMTask";

	private static final int ID = 450;
	private static final int PRIORITY = 1;
	private String registrationID;
	private LocationManager locationManager;
	private Handler handler;
	private String deviceUUID;
	private SubmitWithoutLocationTask submitWithoutLocationTask;
	/**
	 * Set only after the server response has been read in full. It stays false if submitLocation
	 * throws, so the fallback tries again without a location.
	 */
	private boolean isRegistered;
	protected Location currentLocation;
	private Context context;

	public C2DMTask(String registrationID) {
		super();
		this.registrationID = registrationID;
		submitWithoutLocationTask = new SubmitWithoutLocationTask();
		isRegistered = false;
	}

	@Override
	public void execute(Context context) {

		DeviceUuidFactory factory = new DeviceUuidFactory(context);
		UUID deviceUuid = factory.getDeviceUuid();
		deviceUUID = deviceUuid.toString();
		// Created here so the fallback runs on the looper of the thread that calls execute.
		handler = new Handler();

		this.context = context;

		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setSpeedRequired(true);
		// Passing false lets a disabled provider be chosen; a GPS answer is then replaced with the
		// network provider.
		String bestProvider = locationManager.getBestProvider(criteria, false);
		if (bestProvider.equals(LocationManager.GPS_PROVIDER))
			bestProvider = LocationManager.NETWORK_PROVIDER;
		// A minimum time and distance of 0 ask for every update, and onLocationChanged stops them
		// after the first.
		locationManager.requestLocationUpdates(bestProvider, 0, 0, this);
		// After 30000 ms, if nothing has registered yet, the device registers without coordinates.
		handler.postDelayed(submitWithoutLocationTask, 30000);
	}

	private void submitLocation(Context context, Location location) {
		try {
			URL url;
			List<NameValuePair> nameValuePairs;
			NameValuePair nameValuePair;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePair = new BasicNameValuePair("device", deviceUUID);
			nameValuePairs.add(nameValuePair);
			nameValuePair = new BasicNameValuePair("token", registrationID);
			nameValuePairs.add(nameValuePair);
			// With a null location, only device and token are sent.
			if(location != null){
				nameValuePair = new BasicNameValuePair("latitude", ""
						+ location.getLatitude());
				nameValuePairs.add(nameValuePair);
				nameValuePair = new BasicNameValuePair("longitude", ""
						+ location.getLongitude());
				nameValuePairs.add(nameValuePair);
			}
			String strUrl = Utils.buildFeedUrl(context,
					R.string.c2dmRegisterFeed, nameValuePairs, true);
			Log.d(TAG, "Submitting registration");

			url = new URL(strUrl);
			
			HttpsURLConnection connection = (HttpsURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1)
				bos.write(buf, 0, len);

			// The response body is read to the end and logged, and only reaching this point marks
			// the task registered.
			String recieptID = new String(bos.toByteArray());
			Log.e(TAG, "receiString ID "+ recieptID);
			bos.close();
			is.close();
			isRegistered = true;
			
		} catch (Exception e) {
			Log.e(TAG, "Submit", e);
		}

	}

	@Override
	public int getID() {
		return ID;
	}

	@Override
	public int getPriority() {
		return PRIORITY;
	}

	// Registers without a location when no fix has arrived in time
	private class SubmitWithoutLocationTask implements Runnable {
		@Override
		public void run() {
			// Updates stop first, so no fix can arrive after the fallback has made its choice.
			locationManager.removeUpdates(C2DMTask.this);
			if (!isRegistered)
				submitLocation(C2DMTask.this.context, null);

		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// The first fix is submitted, and only then are further updates removed.
		submitLocation(this.context, location);
		locationManager.removeUpdates(C2DMTask.this);

	}

	/**
	 * Provider changes are ignored, and the timed fallback covers a provider that never reports.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
