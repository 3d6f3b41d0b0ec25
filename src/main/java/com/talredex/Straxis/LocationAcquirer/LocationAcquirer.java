/*
 * Gets a single location fix and reports it through the listener's onSuccess, onError or onCancel.
 * getLocation hands back the static cached fix unless there is none or an update is forced.
 * Otherwise it starts a fine request or a coarse, network-only request, picked by which provider
 * delivered the previous fix. Each request posts a 30-second timeout on a Handler, can show a
 * cancellable progress dialog, and registers this object for updates. A first fix, a disabled
 * provider or the timeout runs the matching timer task, which dismisses the dialog and
 * unregisters; a fine request that got no fix falls back to coarse while isSwitchToWireless is
 * true.
 */
package com.talredex.Straxis.LocationAcquirer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class LocationAcquirer implements LocationListener  {
	/**
	 * Runs when the timeout fires, or immediately on the UI thread after a fix or a disabled
	 * provider. After a fix isRequestSucessful is already true, so it only cleans up.
	 */
	private class FineTimerTask implements Runnable {
		@Override
		public void run() {
			if(!isSilent) {
				progressDialog.dismiss();
			}
			locationManager.removeUpdates(LocationAcquirer.this);
			if(!isRequestSucessful && isSwitchToWireless) {
				requestCoarseLocation();
			} else if(!isRequestSucessful) {
				if(listener  != null) {
					listener.onError();
				}
			}
		}
	}
	
	/**
	 * Works like the fine task but has no fallback; a coarse request that got no fix always ends
	 * in onError.
	 */
	private class CoarseTimerTask implements Runnable {
		@Override
		public void run() {
			if(!isSilent) {
				progressDialog.dismiss();
			}
			locationManager.removeUpdates(LocationAcquirer.this);
			if(!isRequestSucessful ) {
				if(listener  != null) {
					listener.onError();
				}
			}
		}
	}
	private static final String TAG = "LocationAcquirer";
	private Activity context;
	private CoarseTimerTask coarseTimerTask;
	private FineTimerTask fineTimerTask;
	/**
	 * Reset by each getLocation and set by the first fix; the timer tasks read it to decide
	 * between cleanup only and failure handling.
	 */
	private boolean isRequestSucessful;
	private String provider;
	private LocationManager locationManager;
	private LocationDialogListener listener = null;
	private Handler handler;
	/**
	 * Static, so every instance shares it and it outlives them; getLocation and
	 * getLastKnownLocation return it without a new request.
	 */
	private static Location location;
	private static final int REQUEST_LOCATION_NONE = 0;
	private static final int REQUEST_LOCATION_FINE = 1;
	private static final int REQUEST_LOCATION_COARSE = 2;
	/**
	 * Tells onLocationChanged and onProviderDisabled which timer task to cancel and run.
	 */
	private int locationRequest = REQUEST_LOCATION_NONE;
	private boolean isSwitchToWireless = true;
	/**
	 * Static; when it is null or GPS the next request starts as fine, and otherwise it starts as
	 * coarse.
	 */
	private static String lastKnownProvider;
	private ProgressDialog progressDialog;
	private boolean isSilent = false;
	
	public LocationAcquirer(Activity context,LocationDialogListener listener) {
		this.context 		= context;
		this.listener 		= listener;
	}
	
	/**
	 * Flag is used to decide whether the activity is required to switch to network provider, if gps is switched off.
	 * <br><code>default value is true</code>
	 * @param isSwitchToWireless
	 */
	public void isSwitchToWirelessRequired(boolean isSwitchToWireless) {
		this.isSwitchToWireless  = isSwitchToWireless;
	}
	
	/**
	 * Quiet mode, does not display progress dialog.
	 * <br><code>default value is false</code>
	 * @param isSilent
	 */
	public void setSilent(boolean isSilent) {
		this.isSilent = isSilent;
	}
	
	/**
	 * Gets the current location and alerts the classes which uses the location API of callback.
	 * */
	public void getLocation(boolean isForceUpdate) {
		isRequestSucessful 	= false;
		// The Handler is created here, so requestFineLocation and requestCoarseLocation need
		// getLocation to have run first.
		handler 			= new Handler();	
		// A cached fix is returned at once, with no dialog, timer or provider registration.
		if(location == null || isForceUpdate) {

			if(lastKnownProvider == null) { 
				requestFineLocation();
			} else if(lastKnownProvider.equals(LocationManager.GPS_PROVIDER)) {
				requestFineLocation();
			} else {
				requestCoarseLocation();
			}
		} else {
		
				if(listener != null) {
					listener.onSuccess(location);
				}
		
		}
	}
	
	
	/**
	 * returns location if a location is already retrieved.
	 * Can set the location using {@link #getLocation(boolean)}
	 * @return the location.null is returned if the current location cannot be retreived<br>
	 */
	public static Location getLastKnownLocation() {
		return location;
	}
	
	/**
	 * gets the last know location which is provided by the underlying platform<br>
	 * from the network provider.<br>
	 * @param context
	 * @return
	 */
	public static Location getLastKnownLocationFromSystem(Context context) {
		LocationManager locationManager =  (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setSpeedRequired(true);
		String provider = LocationManager.NETWORK_PROVIDER;
		// Reads the fix the platform already holds for the network provider without requesting
		// updates, so the result can be null.
		return locationManager.getLastKnownLocation(provider);
	}
	
	protected void requestFineLocation() {
		Log.d(TAG,"Requesting Fine Location");
		locationRequest =  REQUEST_LOCATION_FINE;
		fineTimerTask = new FineTimerTask();
		// The 30,000 ms timeout is posted before registration, so it covers the whole wait.
		handler.postDelayed(fineTimerTask, 30000L);
		
		if(!isSilent) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Please wait, Acquiring Location via GPS");
			progressDialog.setCancelable(true);
			// Cancelling removes the timeout so no error follows, tells the listener, and stops
			// updates.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d(TAG, "Location Acquirer Cancelled");
					handler.removeCallbacks(fineTimerTask);
					if(listener != null) {
						listener.onCancel();
					}
					locationManager.removeUpdates(LocationAcquirer.this);
				}
			});
			progressDialog.show();
		}
		locationManager 	= (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria 	= new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(true);
		// Passing false lets the best provider be returned even when it is currently disabled.
		provider = locationManager.getBestProvider(criteria, false);
		Log.d(TAG, "Contacting Provider " + provider );
		// A minimum time and distance of 0 ask for every update; only the first one counts,
		// because a fix unregisters this object.
		locationManager.requestLocationUpdates(provider, 0, 0, LocationAcquirer.this);
	}
	
	protected void requestCoarseLocation() {
		Log.d(TAG,"Requesting Coarse Location");
		locationRequest =  REQUEST_LOCATION_COARSE;
		coarseTimerTask 	= new CoarseTimerTask();
		handler.postDelayed(coarseTimerTask, 30000L);			
		
		if(!isSilent) {
			progressDialog 		= new ProgressDialog(context);
			progressDialog.setMessage("Please wait, Acquiring Location via Network");
			progressDialog.setCancelable(true);
			progressDialog.show();
			// Handles cancel the same way as the fine request, but removes the coarse timeout.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d(TAG, "Location Acquirer Cancelled");
					handler.removeCallbacks(coarseTimerTask);
					if(listener != null) {
						listener.onCancel();
					}
					locationManager.removeUpdates(LocationAcquirer.this);
				}
			});
		}
		locationManager 	= (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria 	= new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setSpeedRequired(true);
		provider = locationManager.getBestProvider(criteria, false);
		// A GPS result is replaced with the network provider, so the coarse path, including the
		// fallback from fine, never uses GPS.
		if(provider.equals(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		Log.d(TAG, "Contacting Provider " + provider);
		locationManager.requestLocationUpdates(provider, 0, 0, LocationAcquirer.this);
	}
	
	@Override
	public void onLocationChanged(final Location location) {
		// Records the provider that delivered the fix, which steers the choice in the next
		// getLocation.
		lastKnownProvider = provider;
		isRequestSucessful = true;
		if(locationRequest == REQUEST_LOCATION_FINE) {
			handler.removeCallbacks(fineTimerTask);
			// The pending timeout is cancelled and its task is run right away on the UI thread to
			// dismiss the dialog; the listener then gets the fix after the static cache is
			// updated.
			context.runOnUiThread(fineTimerTask);
			LocationAcquirer.location = location;
			Log.d(TAG, "Location Update " + provider + " " +  location.getLatitude() + " " + location.getLongitude());
			locationManager.removeUpdates(LocationAcquirer.this);
			if(listener != null) {
				listener.onSuccess(location);
			}
		} else if(locationRequest == REQUEST_LOCATION_COARSE) {
			handler.removeCallbacks(coarseTimerTask);
			context.runOnUiThread(coarseTimerTask);
			LocationAcquirer.location = location;
			Log.d(TAG, "Location Update " + provider + " " +  location.getLatitude() + " " + location.getLongitude());
			locationManager.removeUpdates(LocationAcquirer.this);
			if(listener != null) {
				listener.onSuccess(location);
			}
		}
	}

	@Override
	public void onProviderDisabled(final String provider) {
		// Only matters before any fix arrives: it ends the wait early instead of after 30 seconds,
		// so a fine request can fall back to coarse and a coarse request reports onError.
		if(!isRequestSucessful) {
			if(locationRequest == REQUEST_LOCATION_FINE) {
				Log.d(TAG, "Fine Location Provider is dead");		
				handler.removeCallbacks(fineTimerTask);
				context.runOnUiThread(fineTimerTask);
			} else if(locationRequest == REQUEST_LOCATION_COARSE) {
				Log.d(TAG, "Coarse Location Provider is dead");
				handler.removeCallbacks(coarseTimerTask);
				context.runOnUiThread(coarseTimerTask);
			}
		}
	}

	/**
	 * Re-enabling a provider has no effect on a request in progress.
	 */
	@Override
	public void onProviderEnabled(final String provider) {

	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {

	}

	
	

}
