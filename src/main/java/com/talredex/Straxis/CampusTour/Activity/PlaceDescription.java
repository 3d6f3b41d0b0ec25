/*
 * Shows one campus tour place: its name, description and image, an optional audio clip with a
 * play/pause control, and an optional video link. onResume makes sure the shared TourFeed holds
 * tours, downloading them through DownloadOrRetreiveTask when its list is null, and
 * onFeedRetrevied then calls setData to fill the views from the place at tourIndex and placeIndex.
 * The first tap on play downloads the audio into the cache directory with DownloadAudioTask;
 * listen prepares the MediaPlayer asynchronously and onPrepared calls play, which starts a
 * once-a-second Handler loop that advances the progress bar. Completion, errors and pausing while
 * playing all go through cleanup, which resets the audio views and finishes the activity when
 * playback was auto-started.
 */
package com.talredex.Straxis.CampusTour.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.CampusTour.Model.Place;
import com.talredex.Straxis.CampusTour.Model.Tour;
import com.talredex.Straxis.CampusTour.Model.TourFeed;
import com.talredex.Straxis.CampusTour.Parser.TourFeedParser;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpStatus;

public class PlaceDescription extends BaseFrameActivity implements View.OnClickListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,OnFeedRetreivedListener {
	public static final String TAG = "PlaceDescriptionActivity";
	/**
	 * Both constants are zero but never collide: one is a Handler message code and the other a
	 * dialog id passed to showDialog.
	 */
	private final static int UPDATE_PROGRESS_BAR = 0;
	private final static int DIALOG_NO_NET = 0;
	private TextView currentDurationText,totalDurationText;
	private ProgressBar audioProgressBar,fetchProgressBar;
	private MediaPlayer mediaPlayer;
	/**
	 * isPrepared turns true only in onPrepared and goes back to false when setData creates a new
	 * player or onPause stops playback; isCompleted is set by onCompletion and cleared when play
	 * restarts from the beginning.
	 */
	private boolean isCompleted,isPrepared;
	private ImageView imgPlace, playButton;
	private TextView subtitle;
	private TextView descriptionDetailText;		
	private int tourIndex,placeIndex;
	private Place place;
	/**
	 * Read from the intent; it makes setData start playback at once and makes cleanup finish the
	 * activity.
	 */
	private boolean isAutoFired;
	private DownloadOrRetreiveTask downloadTask;
	
	/**
	 * Ticks once per second while audio plays, so progress counts elapsed seconds; after 75 ticks
	 * the label reads "01:15".
	 */
	Handler progresBarUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)  {
		
			if(progress!=-1)progress++;  //if audio playing then we increament it other wise we set it zero (if condition will be true if audio playing not complete)
			else progress=0;
			
			audioProgressBar.setProgress(progress);
			
			currentDurationText.setVisibility(View.VISIBLE);
			currentDurationText.setText(String.format("%02d:%02d", progress / 60, progress % 60));
			currentDurationText.invalidate();
			audioProgressBar.invalidate();
			
			// The loop re-arms only while the player is playing, so pausing stops it; play() sends
			// a fresh message, and progress carries on from its stored value.
			if (mediaPlayer.isPlaying()) 
				progresBarUpdateHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS_BAR, 1000);
			else if(isCompleted) {
				currentDurationText.setVisibility(View.INVISIBLE);
			}

		}
	};
	
	/**
	 * Elapsed seconds shown on the bar; cleanup sets it to -1 so the next tick restarts it at 0.
	 */
	protected int progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.campustour_placedescription_main);
		
		Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
		Utils.setTopBarStyle(this, R.id.farleftHalftone, R.id.farleftShine);
		Utils.setTopBarStyle(this, R.id.leftHalftone, R.id.leftShine);
		Utils.setTopBarStyle(this, R.id.rightHalftone, R.id.rightShine);
		Utils.setTopBarStyle(this, R.id.farrightHalftone, R.id.farrightShine);
		

		subtitle=((TextView)findViewById(R.id.subtitle));
		imgPlace = (ImageView)findViewById(R.id.image);
		playButton = (ImageView)findViewById(R.id.playButton);
		
		currentDurationText = (TextView)findViewById(R.id.audioCurrentPlayText);
		totalDurationText = (TextView)findViewById(R.id.audioDurationPlayText);
		audioProgressBar = (ProgressBar)findViewById(R.id.progressBarPlay);
		fetchProgressBar = (ProgressBar)findViewById(R.id.progressBarFetch);
		
		descriptionDetailText = (TextView)findViewById(R.id.descriptionDetailText);	
		
		// Missing extras default to 0, which selects the first tour and its first place.
		tourIndex=getIntent().getIntExtra("tourIndex", 0);
		placeIndex=getIntent().getIntExtra("placeIndex", 0);
		isAutoFired=getIntent().getBooleanExtra("isAutoFired",false);
		
		setActivityTitle(R.string.detailsHeading);
		
	}

	/**
	 * Only DIALOG_NO_NET builds a dialog, and its OK button closes the screen because nothing can
	 * be shown without the feed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id) {
		case DIALOG_NO_NET:
			builder.setMessage(getString(R.string.noNetworkErrorMessage))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}	

			});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Four cases: playing pauses; unprepared starts the download and prepare chain; completed
		// rewinds and replays; paused resumes. The listener is attached only when the place has
		// audio, so mediaPlayer exists here.
		if(v.getId() == R.id.playButton){
			if(!mediaPlayer.isPlaying()){
				playButton.setImageDrawable(getResources().getDrawable(R.drawable.pausebutton));
				fetchProgressBar.setVisibility(View.VISIBLE);
				
				if(!isPrepared) {
					try {
						// The download runs off the UI thread and reports its own failures in
						// onPostExecute, so this catch only sees errors raised while starting the
						// task.
						new DownloadAudioTask().execute(place.getAudioLink());
					} catch(Exception e) {
						Log.e(TAG,"Error at Prepare",e);
						fetchProgressBar.setVisibility(View.INVISIBLE);
						Toast.makeText(getApplicationContext(),"Unable to play radio",Toast.LENGTH_SHORT).show();
						playButton.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
					}
				}
				else if(isCompleted) {
					// After completion the player sits at the end; rewinding and clearing
					// isCompleted restarts it, and because cleanup left progress at -1 the first
					// tick shows 00:00.
					mediaPlayer.seekTo(0);
					isCompleted=false;
					play();
					Log.d(TAG,mediaPlayer.getDuration()+"");
				}
				else {
					play();
				}
			}
			else {
				mediaPlayer.pause();
				playButton.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		// Reads the intent passed in here, not getIntent(), which still returns the intent that
		// first started the activity.
		tourIndex=intent.getIntExtra("tourIndex", 0);
		placeIndex=intent.getIntExtra("placeIndex", 0);
		isAutoFired=intent.getBooleanExtra("isAutoFired", false);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		progressBar.setVisibility(View.VISIBLE);
		// Every resume with a loaded feed re-runs setData, which replaces the MediaPlayer, so
		// audio state does not survive a pause and resume.
		if(TourFeed.getInstance().getTours()==null){
			downloadTask = new DownloadOrRetreiveTask(this,"CampusTour",getString(R.string.tourFeed),Utils.buildFeedUrl(getApplicationContext(),R.string.tourFeed), new TourFeedParser(),false,this); 
			downloadTask.execute();
		}else {
			// Passing SC_OK reuses the same success path a finished download takes.
			onFeedRetrevied(HttpStatus.SC_OK);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(downloadTask != null)
			downloadTask.cancel(true);
		// Pending ticks are dropped before the player is released so the handler cannot query a
		// released player.
		progresBarUpdateHandler.removeMessages(UPDATE_PROGRESS_BAR);
		if(mediaPlayer != null)
			mediaPlayer.release();
	}
	
	/**
	 * Fills the views from the selected place and sets up audio and video.
	 */

	private void setData(){
		// The indexes from the intent are used without any range check.
		Place place = TourFeed.getInstance().getTours().get(tourIndex).getPlaceList().get(placeIndex);
		this.place = place;
		
		subtitle.setText(place.getName());
		descriptionDetailText.setText(place.getDescription());
		
		imgPlace.setTag(place.getImageLink());
		ImageLoader imageLoader = new ImageLoader(this);
		imageLoader.displayImage(place.getImageLink(), this, imgPlace, true,tourSize);
		
		// A place has audio only when its link is non-null and non-empty; otherwise the whole
		// audio area is hidden and the play button gets no listener.
		if(place.getAudioLink() != null && place.getAudioLink().length() > 0){
			//Audio Exists
			
			if(mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			isPrepared=false;
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnPreparedListener(this);
			
			playButton.setOnClickListener(this);
		}
		else{
			findViewById(R.id.audiolayout).setVisibility(View.GONE);
		}
		
		String videoLink = place.getVideoLink();
		
		if(videoLink != null && videoLink.length() > 0){
			//Video Exists
			RelativeLayout videoLayout = (RelativeLayout)findViewById(R.id.videolayout);
			videoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String videoLink = place.getVideoLink();
					if(videoLink.length() == 11){
						//11-character link is treated as a YouTube video id
						
						String videoUrl = "http://www.youtube.com/watch?v="+videoLink;
						
						Intent i = new Intent(android.content.Intent.ACTION_VIEW);
						i.setData(Uri.parse(videoUrl));
						startActivity(i);
					}
					else if(videoLink.substring(0, 7).equalsIgnoreCase("http://")) {
						
						Intent i = new Intent(android.content.Intent.ACTION_VIEW);
						i.setData(Uri.parse(videoLink));
						startActivity(i);
						
					}
					else {
						Log.e(TAG,"Unsupported video format: "+videoLink);
					}
				}
			});
		}
		else{
			findViewById(R.id.videolayout).setVisibility(View.GONE); // hide the part showing the video option
		}

		//Auto Play
		if(isAutoFired && mediaPlayer != null) {
			// Auto-play simulates a tap on a place with audio; together with cleanup(), which calls
			// finish() when isAutoFired, the screen closes by itself once the audio ends.
			onClick(playButton); 
		}
	}
		
	@Override
	protected void onPause() {
		Log.e(TAG,"Paused");
		super.onPause();
		//Stop and cleanup mediaplayer
		try {
			// Acts only while playing; isPrepared is cleared so the next tap prepares again from
			// the cached file. The catch also absorbs the case where the place has no audio and
			// mediaPlayer is null. cleanup finishes the activity here too when isAutoFired is set.
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playButton.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
				cleanup(false);
				isPrepared=false;
			}
		} catch(Exception e) {
			Log.e(TAG,"Exce @ onPause ",e);
		}
	}
	
	/**
	 * reset returns the player to its idle state so a data source can be set again; prepareAsync
	 * returns at once and onPrepared fires once the player is ready.
	 */
	private void listen(FileDescriptor fd) throws Exception{
		mediaPlayer.reset();
		mediaPlayer.setDataSource(fd);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.prepareAsync();
		Log.d(TAG,"Waiting to prepare");
	}
	 
	/**
	 * Duration is in milliseconds and the bar works in seconds: 185000 ms gives a max of 185 and
	 * the label "03:05".
	 */
	private void play(){
		runOnUiThread(new Runnable() {
			public void run() {
				//set progressbar
				fetchProgressBar.setVisibility(View.INVISIBLE);
				audioProgressBar.setVisibility(View.VISIBLE);
				audioProgressBar.setMax(mediaPlayer.getDuration()/1000);
				totalDurationText.setVisibility(View.VISIBLE);
				totalDurationText.setText(String.format("%02d:%02d", mediaPlayer.getDuration()/1000 / 60,mediaPlayer.getDuration()/1000 % 60));
				
			}
		});
		mediaPlayer.start();
		progresBarUpdateHandler.sendEmptyMessage(UPDATE_PROGRESS_BAR);  //start progress bar through threads mechnism
	}
 
	/**
	 * After an error the player has been released in onError, so the play button is disabled
	 * rather than left usable.
	 */
	private void cleanup(final boolean isError){
		runOnUiThread(new Runnable() {
			public void run() {
				
				Log.d(TAG,"Completed " + isAutoFired);
				
			
				fetchProgressBar.setVisibility(View.INVISIBLE);
				audioProgressBar.setVisibility(View.INVISIBLE);
				audioProgressBar.setProgress(0);
				currentDurationText.setVisibility(View.INVISIBLE);
				totalDurationText.setVisibility(View.INVISIBLE);
				progress=-1;
				playButton.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
				
				if(isError)
					playButton.setEnabled(false);
				
				if(isAutoFired)
					finish();
				 
			}
		});
	}
	
	public void onCompletion(MediaPlayer mp) {
		
		Log.d(TAG,"Completed " + isAutoFired);
		isCompleted=true;
		cleanup(false);
	}
 
	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call
	 * onCompletion.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG,"onError--->   what:"+what+"    extra:"+extra);
		if(mediaPlayer!=null){
			mediaPlayer.reset();
			mediaPlayer.release();
		}
		progresBarUpdateHandler.removeMessages(UPDATE_PROGRESS_BAR);
		cleanup(true);
		return true;
	}
 
	/**
	 * Reached only after prepareAsync in listen, so play always starts a player that is ready.
	 */
	public void onPrepared(MediaPlayer mp) {
		Log.e(TAG,"Prepared");
		isPrepared=true;
		play();
	}

	/**
	 * Produces the cached audio file's name, or null on any failure, for onPostExecute to hand to
	 * listen on the UI thread.
	 */
	private class DownloadAudioTask extends AsyncTask<String, Void, String> {
		private File cacheDir;
		
		public DownloadAudioTask() {
			cacheDir = getCacheDir();
		}
				
		protected String doInBackground(String... params) {
			String strURL = params[0];
			String strFileName = null;
			try {
				URL url = new URL(strURL);
				// The name comes from the place name, not the URL: "Main Hall" becomes
				// "MainHall.mp3", so places whose names match after removing spaces share one
				// cache file.
				strFileName = String.valueOf(getFileNameFromUrl(url.toString()));
				File file = new File(cacheDir,strFileName);
				// A cached file is reused by name; a zero-length file is treated as a failed
				// earlier download and fetched again. Downloads are written to a temporary file and
				// only moved to the cached name once complete.
				if(!file.exists() || file.length() == 0) {
					if(file.exists())
							file.delete();
					file = new File(cacheDir,strFileName);
					File partFile = new File(cacheDir,strFileName + ".part");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					// Any status outside 200 to 299, such as 404 (404 / 100 = 4), raises an
					// exception and the result becomes null.
					if(conn.getResponseCode() / 100 != 2)
						throw new Exception("HTTP " + conn.getResponseCode());
					FileOutputStream fos = new FileOutputStream(partFile);
					InputStream is = conn.getInputStream();

					// Copies the response in 1 KB chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[1024];
					int length;

					while ((length = is.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
					}

					fos.close();
					is.close();
					if(!partFile.renameTo(file))
						throw new Exception("Unable to store audio file");
				}
				Log.d(TAG,"OnDoInBack" + file.getAbsolutePath());
				// Only the name is returned; onPostExecute rebuilds the path under the same
				// cacheDir.
				strFileName = file.getName(); 
			} catch (Exception e) {
				Log.e(TAG,"OnDoInBack DownloadTask",e);
				strFileName = null;
			}
			return strFileName;
		}

		/**
		 * Runs on the UI thread; a null name or a failure to open or prepare the file resets the
		 * button and shows a toast.
		 */
		protected void onPostExecute(String strAudioFileName) {
			try {
				if(strAudioFileName != null) {
					File file = new File(cacheDir,strAudioFileName);
					FileInputStream fis = new FileInputStream(file);
					listen(fis.getFD());
				}
				else {
					fetchProgressBar.setVisibility(View.INVISIBLE);
					playButton.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
					Toast.makeText(getApplicationContext(),"Unable to play radio",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e(TAG,"onPost Download",e);
				fetchProgressBar.setVisibility(View.INVISIBLE);
				playButton.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
				Toast.makeText(getApplicationContext(),"Unable to play audio",Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * The url argument is ignored; the name depends only on the current place.
		 */
		public String getFileNameFromUrl(String url){
			return place.getName().replace(" ", "") + ".mp3";
		}
		
	}


	@Override
	protected void onBackButtonPressed(View v){
		finish();
	}

	/**
	 * A fixed 300 by 180 size request with isFixAspect false, passed to displayImage in setData.
	 */
	private ImageLoader.ImageConfig tourSize = new ImageLoader.ImageConfig() {
		
		@Override
		public boolean isFixAspect() {
			return false;
		}
		
		@Override
		public int getWidth() {
			return 300;
		}
		
		@Override
		public int getHeight() {
			return 180;
		}
	};

	@Override
	protected void onForwardButtonPressed(View v){}

	@Override
	public void onFeedRetrevied(int statusCode) {
		if(statusCode == HttpStatus.SC_OK){
			progressBar.setVisibility(View.GONE);
			setData();
		}
		else{
			showDialog(DIALOG_NO_NET);
		}
	}
}
