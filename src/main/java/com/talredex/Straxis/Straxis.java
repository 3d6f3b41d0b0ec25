/*
 * Splash-screen Activity that shows a splash image and a cycling dot animation while it downloads
 * the configuration feed, then opens the main screen. onResume starts the download.
 * onFeedRetrevied retries an empty parse up to MAX_TRIES times or shows a dialog that finishes the
 * Activity; on success processFeed queues HouseKeepingTasks. Two pooled worker threads run
 * CountDownTask, which posts UPDATE_DOTS every second, and HouseKeepingTasks, which pads the
 * splash to TOTAL_SPLASH_TIME before posting FEED_RETREIVAL_COMPLETE. The handler applies both
 * messages on the main thread.
 */
package com.talredex.Straxis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.apache.http.HttpStatus;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.BGService.Service.BGService;
import com.talredex.Straxis.Common.Activity.BaseActivity;
import com.talredex.Straxis.Config.Parser.ConfigFeedParser;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.Utils.SplashScreenRotater;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XMultimedia.Tasks.HighResImageDownladTask;
import com.talredex.Straxis.XMultimedia.Tasks.LowResImageDownladTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Straxis extends BaseActivity implements OnFeedRetreivedListener
{

	private static final String TAG = "Straxis";

	/**
	 * Minimum time in milliseconds the splash stays up, measured from startTime set in onCreate.
	 */
	private static long TOTAL_SPLASH_TIME = 3000;
	private static final int DIALOG_NO_NETWORK = 0;
	protected static final int UPDATE_DOTS = 1;
	/**
	 * Message codes for handler; DIALOG_NO_NETWORK also uses 0 but belongs to the separate dialog
	 * id space.
	 */
	protected static final int FEED_RETREIVAL_COMPLETE = 0;
	/* http feeds */
	private ConfigFeedParser configFeedParser;
	private CountDownTask countDownTask;
	private DownloadOrRetreiveTask downloadTask;
	private SharedPreferences configPrefs;
	/**
	 * Nine frames, indexed by dotCounter modulo 9.
	 */
	private Drawable[] loadingDotImages = new Drawable[9];
	private SplashScreenRotater rotater;
	/**
	 * Counts retries after an empty config parse and is never reset, so retries used on one resume
	 * carry over to the next.
	 */
	private int counter = 0;
	private long startTime;
	private ApplicationController controller;
	private ImageView loadingDots;
	protected int dotCounter;
	private ExecutorService executorService;

	/**
	 * Created along with the Activity, so it runs on the main thread's looper; the workers post
	 * here instead of touching views.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case FEED_RETREIVAL_COMPLETE:
					// The splash may have been closed (Back) while the housekeeping slept.
					if (isFinishing())
						break;
					// Stops the dot loop before leaving. Calling finish() after startActivity
					// removes the splash from the back stack.
					countDownTask.setActive(false);
					// A missing preference defaults to the primary UI. The value is stored in the
					// controller before being read back for Utils.switchMainScreen.
					boolean isPrimaryUI = configPrefs.getBoolean("isPrimaryUI", true);

					ApplicationController.setInPrimaryUI(isPrimaryUI);

					startActivity(Utils.switchMainScreen(controller, Straxis.this, ApplicationController.isInPrimaryUI()));
					finish();

					break;

				case UPDATE_DOTS:
					// Cycles 0..8: for example, dotCounter 8 becomes 9 and wraps to 0, matching
					// the nine-entry array.
					dotCounter++;
					dotCounter = dotCounter % 9;
					updateDots(dotCounter);

					break;
			}
		}


	};

	/**
	 * With counter starting at 0, an empty parse triggers two retries, so at most three requests
	 * in a row go out before the dialog.
	 */
	private static final int MAX_TRIES = 2;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The parser's flag is true when the useContact string resource is anything other than
		// exactly "true".
		configFeedParser =
				new ConfigFeedParser(!getString(R.string.useContact).equals("true"));
		setContentView(R.layout.main);

		Log.e("--On create of straxis -----", "----");
		controller = (ApplicationController) getApplicationContext();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);

		/* loading all the dots as bitmap */
		loadingDots = (ImageView) findViewById(R.id.image);
		loadingDotImages[0] = this.getResources().getDrawable(R.drawable.dot_a);
		loadingDotImages[1] = this.getResources().getDrawable(R.drawable.dot_b);
		loadingDotImages[2] = this.getResources().getDrawable(R.drawable.dot_c);
		loadingDotImages[3] = this.getResources().getDrawable(R.drawable.dot_d);
		loadingDotImages[4] = this.getResources().getDrawable(R.drawable.dot_e);
		loadingDotImages[5] = this.getResources().getDrawable(R.drawable.dot_f);
		loadingDotImages[6] = this.getResources().getDrawable(R.drawable.dot_g);
		loadingDotImages[7] = this.getResources().getDrawable(R.drawable.dot_h);
		loadingDotImages[8] = this.getResources().getDrawable(R.drawable.dot_i);
		// mapFlag is reset to 0 on every creation of the splash.
		configPrefs = this.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		Editor editor = configPrefs.edit();
		editor.putInt("mapFlag", 0);
		editor.commit();

		rotater = new SplashScreenRotater(this, this.getWindowManager());
		// The background is replaced only when the rotater has an image; otherwise the layout
		// keeps its own background.
		if (rotater.getSplashImage() != null)
		{
			RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.mainLayout);
			layout.setBackgroundDrawable(rotater.getSplashImage());
		}

		// code for hobsons
		if (getString(R.string.hobsons).equalsIgnoreCase("1"))
		{
			Log.e("--if case of hobson in straxis-----", "----");
			// Centers the dots horizontally and clears the right-parent alignment and margin.
			RelativeLayout.LayoutParams layoutParam =
					(RelativeLayout.LayoutParams) loadingDots.getLayoutParams();
			layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParam.rightMargin = 0;
			loadingDots.setLayoutParams(layoutParam);
		}

		startTime = System.currentTimeMillis();
		// Two threads: one is held by the dot loop for its whole life, and the other runs
		// HouseKeepingTasks; later housekeeping submissions queue behind it.
		executorService = Executors.newFixedThreadPool(2);
		countDownTask = new CountDownTask();
		countDownTask.setActive(true);
		executorService.execute(countDownTask);
		// Both image download tasks go to BGService, apart from this Activity's executor.
		BGService.submitTask(this, new LowResImageDownladTask(null));
		BGService.submitTask(this, new HighResImageDownladTask(null));

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The dot loop is started once in onCreate; each resume requests the feed again.
		retreiveFeed();
	}

	private void retreiveFeed()
	{
		String configFeedURL = Utils.buildFeedUrl(this, R.string.configFeed);

		downloadTask =
				new DownloadOrRetreiveTask(this, "Config", null, configFeedURL, configFeedParser,
						false, this);
		downloadTask.setCacheMode(false);
		downloadTask.execute();

		Log.d(TAG, "config hit " + counter);
	}

	public void onFeedRetrevied(int responseCode)
	{
		// A non-200 response shows the dialog at once without retrying. A 200 whose parse is null
		// or has no modules counts as empty and is retried.
		if (responseCode == HttpStatus.SC_OK)
		{
			if (configFeedParser.getParsedData() == null ||
					configFeedParser.getParsedData().getModules().size() == 0)
			{

				if (counter == MAX_TRIES)// Trying to avoid infinite loop
				{
					showDialog(DIALOG_NO_NETWORK);
				} else
				{
					counter++;
					// request data again
					retreiveFeed();
				}

			} else
			{
				processFeed();
			}
		} else
		{
			showDialog(DIALOG_NO_NETWORK);
		}
	}

	private void processFeed()
	{
		// Runs on the executor so the sleep that pads the splash time does not block the main
		// thread.
		executorService.execute(new HouseKeepingTasks());
	}

	protected Dialog onCreateDialog(int dialogId)
	{
		Dialog dialog = null;
		switch (dialogId)
		{
			case DIALOG_NO_NETWORK:
				AlertDialog.Builder builder =
						new AlertDialog.Builder(this).setMessage(getString(R.string.noNetworkErrorMessage))
								.setPositiveButton("Ok", new DialogInterface.OnClickListener()
								{
									// Ok closes the splash Activity; the dialog offers no retry.
									public void onClick(DialogInterface dialog, int whichButton)
									{
										Straxis.this.finish();

									}
								});

				dialog = builder.create();
				break;
		}

		return dialog;
	}

	public void onDestroy()
	{
		super.onDestroy();
		if (downloadTask != null)
		{
			downloadTask.cancel(true);
		}
		// countDownTask only catches the interrupt, so its loop is ended before the workers are
		// interrupted.
		countDownTask.setActive(false);
		executorService.shutdownNow();
	}

	public void updateDots(int i)
	{
		// Must run on the main thread; in the code here only handler calls it, with i in 0..8.
		loadingDots.setImageDrawable(loadingDotImages[i]);
		loadingDots.invalidate();
	}

	/* ======= Inner Classes =============== */

	private class CountDownTask implements Runnable
	{

		/**
		 * Written from the main thread and read by the worker loop.
		 */
		private boolean isActive;

		public void setActive(boolean flag)
		{
			this.isActive = flag;
		}

		public void run()
		{
			// The flag is checked once per second, so one more tick can be posted after it is
			// cleared; an interrupt only cuts the current sleep short.
			while (isActive)
			{
				// update dots
				try
				{
					Thread.sleep(1000);
					handler.sendEmptyMessage(UPDATE_DOTS);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	private class HouseKeepingTasks implements Runnable
	{
		public void run()
		{
			// loadNext runs before the wait, so its time counts toward the splash duration.
			rotater.loadNext();
			long timeElapsed = System.currentTimeMillis() - startTime;
			// Example: with 1200 ms elapsed it sleeps 1800 ms, so the switch comes at about 3000
			// ms; with 3500 ms elapsed the sleep is skipped.
			if (timeElapsed < TOTAL_SPLASH_TIME)
			{
				try
				{
					Thread.sleep(TOTAL_SPLASH_TIME - timeElapsed);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			// Posted even after an interrupted sleep; the handler ignores it once the Activity is
			// finishing.
			handler.sendEmptyMessage(FEED_RETREIVAL_COMPLETE);
		}
	}

}
