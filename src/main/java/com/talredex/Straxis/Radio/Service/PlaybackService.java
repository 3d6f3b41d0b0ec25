/*
 * Runs one MediaPlayer for the station set through setRadioDetails; a bound client gets the
 * instance through ServiceBinder. listen resets the player and starts an asynchronous prepare, and
 * onPrepared then starts playback on its own. pause, play and stop move between the states that
 * three flags track. Every change is broadcast inside the app, and the ongoing notification is
 * shown while playing and cancelled on stop, error, completion and destroy. The flags and the
 * player are guarded by the service's own lock, because listen may run on a worker thread while
 * the player's callbacks run on the main thread.
 */
package com.talredex.Straxis.Radio.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.talredex.Straxis.R;
import com.talredex.Straxis.Radio.Activity.RadioActivity;
import com.talredex.Straxis.Radio.Model.RadioDetails;

import java.io.IOException;

/**
 * Plays one radio stream with a MediaPlayer. State changes are broadcast with the UPDATE, ERROR and
 * CLOSE actions RadioActivity registers for; while a station plays, notification 21 leads back
 * to RadioActivity with that station.
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = "PlaybackService";
	/**
	 * Receivers must register these exact strings to hear the service.
	 */
	public static final String ACTION_UPDATE = "com.straxis.TestRadio.PlaybackService.UPDATE";
	public static final String ACTION_ERROR = "com.straxis.TestRadio.PlaybackService.ERROR";
	public static final String ACTION_CLOSE = "com.straxis.TestRadio.PlaybackService.CLOSE";
	/** RadioActivity cancels the same id when it opens. */
	public static final int NOTIFICATION_ID = 21;

	/**
	 * Returns this same instance, so a bound client in this process calls its methods directly.
	 */
	private final IBinder binder = new ServiceBinder();
	private MediaPlayer mediaPlayer;
	private RadioDetails radioDetails;
	/**
	 * listen clears all three flags; onPrepared and play set prepared and playing; pause swaps
	 * playing for paused; stop, onError and onCompletion clear all three again.
	 */
	private boolean isPrepared;
	private boolean isPlaying;
	private boolean isPaused;

	public class ServiceBinder extends Binder {
		public PlaybackService getService() {
			return PlaybackService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created on the main thread, so the player's callbacks arrive on the main looper.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not restart the service after killing it; binding is what drives it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			isPrepared = false;
			isPlaying = false;
			isPaused = false;
		}
		// Done outside the lock, after the player is released, so a listening screen learns that
		// playback has ended.
		cancelNotification();
		broadcast(ACTION_CLOSE);
		super.onDestroy();
	}

	public void setRadioDetails(RadioDetails radioDetails) {
		this.radioDetails = radioDetails;
	}

	public RadioDetails getRadioDetails() {
		return radioDetails;
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * Starts loading the stream; playback begins in onPrepared. May be called from a worker thread.
	 */
	public void listen(String url) throws IllegalArgumentException, IllegalStateException, IOException {
		Log.d(TAG, "listen " + url);
		synchronized (this) {
			isPrepared = false;
			isPlaying = false;
			isPaused = false;
			// reset returns a used player to its idle state, which setDataSource needs.
			// prepareAsync returns at once, and the result comes later through onPrepared or
			// onError.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepareAsync();
		}
		// Lets the screen show the connecting row.
		broadcast(ACTION_UPDATE);
	}

	public void play() {
		synchronized (this) {
			// A call while the stream is still connecting does nothing; onPrepared starts playback
			// itself.
			if (!isPrepared) {
				return;
			}
			mediaPlayer.start();
			isPlaying = true;
			isPaused = false;
		}
		showNotification();
		broadcast(ACTION_UPDATE);
	}

	public void pause() {
		synchronized (this) {
			if (!isPlaying) {
				return;
			}
			mediaPlayer.pause();
			isPlaying = false;
			isPaused = true;
		}
		broadcast(ACTION_UPDATE);
	}

	public void stop() {
		synchronized (this) {
			// A stopped player needs a new listen: isPrepared is now false, so play returns at
			// once.
			if (isPlaying || isPaused) {
				mediaPlayer.stop();
			} else if (mediaPlayer != null) {
				// Drops a prepare that is still pending, so onPrepared does not start playback.
				mediaPlayer.reset();
			}
			isPrepared = false;
			isPlaying = false;
			isPaused = false;
		}
		cancelNotification();
	}

	public void onPrepared(MediaPlayer mp) {
		synchronized (this) {
			isPrepared = true;
			// Playback starts as soon as the stream is ready, so listen alone is enough to start
			// sound.
			mp.start();
			isPlaying = true;
			isPaused = false;
		}
		showNotification();
		broadcast(ACTION_UPDATE);
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "MediaPlayer error " + what + "," + extra);
		synchronized (this) {
			isPrepared = false;
			isPlaying = false;
			isPaused = false;
			// Resets to idle so that the next listen can set a new source.
			mp.reset();
		}
		cancelNotification();
		broadcast(ACTION_ERROR);
		// Handled here, so onCompletion is not called as well.
		return true;
	}

	public void onCompletion(MediaPlayer mp) {
		// A stream that ends closes the player.
		synchronized (this) {
			isPrepared = false;
			isPlaying = false;
			isPaused = false;
		}
		cancelNotification();
		// An ended stream sends CLOSE, not ERROR, so receivers can tell the two apart.
		broadcast(ACTION_CLOSE);
	}

	/**
	 * Sent within this app only; RadioActivity registers for all three actions.
	 */
	private void broadcast(String action) {
		Intent intent = new Intent(action);
		// setPackage limits delivery to this app's own receivers.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void showNotification() {
		// No notification appears unless setRadioDetails was called before playback started.
		if (radioDetails == null) {
			return;
		}
		Intent intent = new Intent(this, RadioActivity.class);
		// These extras let RadioActivity reopen on the playing station; the logo token is not
		// passed.
		intent.putExtra("RADIO_TITLE", radioDetails.getTitle());
		intent.putExtra("RADIO_URL", radioDetails.getUrl());
		intent.putExtra("RADIO_IMAGE", radioDetails.getImageToken());
		// NEW_TASK is needed to start an activity from a service, and CLEAR_TOP reuses an open
		// RadioActivity instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// UPDATE_CURRENT replaces the extras of an earlier pending intent with the same request
		// code, so the notification always leads to the current station.
		PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setTicker(radioDetails.getTitle())
				.setContentTitle(getString(R.string.radio_text))
				.setContentText(radioDetails.getTitle())
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.build();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, notification);
	}

	private void cancelNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
	}
}
