/*
 * Drives one MediaPlayer for streaming audio and reports progress to the caller's Handler as the
 * three int message codes below. prepare resets the player for a url and starts asynchronous
 * preparation, and onPrepared then starts playback by itself, so play is only needed to resume
 * after pause. The isPrepared, isPaused and isPlaying flags are kept by these methods and the
 * listener callbacks, not read back from the player.
 */
package com.talredex.Straxis.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.talredex.Straxis.R;
import com.talredex.Straxis.Radio.Utils.StreamProxy;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	
	/**
	 * Sent as empty messages: PREPARING_STARTED once prepareAsync has been accepted,
	 * PLAYER_STARTED from onPrepared, PLAYING_COMPLETED from onCompletion.
	 */
	public static final int PLAYER_STARTED=0;
	public static final int PLAYING_COMPLETED = 1;
	public static final int PREPARING_STARTED = 2;
	private MediaPlayer mediaPlayer;
	private static final String TAG = "AudioPlayer";
	private Context context;
	private Handler handler;
	/**
	 * True once prepareAsync returned without throwing, which is before the stream is actually
	 * ready; stop and pause leave it unchanged.
	 */
	private boolean isPrepared;
	private boolean isPaused;
	private boolean isPlaying;
	private String url;
	private StreamProxy proxy;

	public AudioPlayer(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnPreparedListener(this);
		this.mediaPlayer.setOnErrorListener(this);
		this.mediaPlayer.setOnCompletionListener(this);
	}
	
	public void pause() {
		mediaPlayer.pause();
		this.isPaused = true;
		this.isPlaying = false;
	}
	
	public boolean isPrepared() {
		return this.isPrepared;
	}
	
	public boolean isPaused() {
		return this.isPaused;
	}
	
	public boolean isPlaying() {
		return this.isPlaying;
	}
	
	/**
	 * Leaves isPrepared and url unchanged; only prepare resets the player for a new stream.
	 */
	public void stop(){
		mediaPlayer.stop();
		this.isPlaying = false;
		this.isPaused = false;
	}
	
	public void prepare(String url) throws IllegalArgumentException, IllegalStateException, IOException{
		Log.d(TAG, "play url "+url);
		this.url = url;
		if(isPlaying() || isPaused()) stop();
		// A url containing m3u or pls counts as a playlist and nothing is prepared for it, so only
		// the url is stored and any playback has been stopped.
		if(!isPlaylist(url)){
			Log.d(TAG,"URL to stream :"+url);
			String playURL = url;
			Log.d(TAG,"SDK Version "+Build.VERSION.SDK);
			// On FROYO and below the stream goes through a local StreamProxy; the proxy is started
			// once and kept for later urls.
			if((android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)){
				if(this.proxy==null){
					this.proxy = new StreamProxy();
					this.proxy.init();
					this.proxy.start();
					Log.d(TAG,"Switching to proxy");
				}
				String strProxyURL =  String.format("http://127.0.0.1:%d/%s",proxy.getPort(),url);
				playURL = strProxyURL;
				Log.d(TAG,"Switching to proxy"+playURL);
			}

			synchronized (this) {	
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(playURL);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.prepareAsync();
					Log.d(TAG,"Waiting to prepare");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					this.isPrepared = false;
					return;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					this.isPrepared = false;
					return;
				} catch (IOException e) {
					e.printStackTrace();
					this.isPrepared = false;
					return;
				}
			}

			// This message and isPrepared are set only when the calls above did not throw.
			handler.sendEmptyMessage(PREPARING_STARTED);	
			this.isPrepared = true;
		}
	}
	
	private boolean isPlaylist(String url) {
		return (url.indexOf("m3u")>-1 || url.indexOf("pls")>-1);
	}

	public String getUrl() {
		return this.url;
	}
	/**
	 * Releases the native player and nulls the field, so no other method can be called on this
	 * instance afterwards.
	 */
	public void cleanUp(){
		mediaPlayer.stop();
		mediaPlayer.reset();
		mediaPlayer.release();
		mediaPlayer = null;
	}
	
	/**
	 * The url is only stored; start resumes whatever source prepare loaded, from the current
	 * position.
	 */
	public void play(String url){
		this.url = url;
		if(isPlaying()) pause();
		mediaPlayer.start();
		this.isPlaying = true;
		this.isPaused = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		this.isPlaying = true;
		this.isPaused = false;
		handler.sendEmptyMessage(PLAYER_STARTED);			
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("AudioPlayer");
		builder.setMessage(R.string.audio_stream_msg);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
		Dialog streamDialog = builder.create();
		streamDialog.show();
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.sendEmptyMessage(PLAYING_COMPLETED);	
		this.isPlaying = false;
		this.isPaused = true;
	}

}
