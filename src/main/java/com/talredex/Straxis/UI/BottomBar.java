/*
 * Builds the app's bottom bar from a layout picked by the UI choice and wires its buttons to open
 * pictures, videos, events, contact, share or the main screen, or to play a chant with an animated
 * wave. Resource flags decide whether contact replaces the chant button and events replaces
 * videos, and accessibility decides whether buttons can take focus. The player, isChant, isPlaying
 * and milliSecs are static, so a bar built in another activity sees a running chant and restarts
 * its wave counter from the remaining time when its window focus changes.
 */
package com.talredex.Straxis.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.ActivityPicker;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.ShareAppData;
import com.talredex.Straxis.GlobalShare.ShareDialog;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;
import com.talredex.Straxis.XMultimedia.Activity.ImageGrid;
import com.talredex.Straxis.XMultimedia.Activity.VideoList;

import java.util.ArrayList;

public class BottomBar extends RelativeLayout implements View.OnClickListener {
	/**
	 * Static toggle shared by every bar: true means the next playChant call starts the chant,
	 * false that it stops it.
	 */
	public static boolean isChant = true;
	/**
	 * Set when playback starts and cleared when it stops; onWindowFocusChanged reads it to decide
	 * whether to resume the wave animation.
	 */
	public static boolean isPlaying = false;
	private int currentViewId;
	private View inflatedView = null;
	private ImageView first, second, third, forth;

	private String usecontact, useevents;

	/**
	 * Remaining time of the running chant counter, written on each tick so a bar in another
	 * activity can resume the waves from the same point.
	 */
	public static long milliSecs;
	private ImageView image, mainmenu, contact, share, music, video, events;
	private Activity context;
	private boolean isAccessibilityEnabled = false;
	private boolean isBarFocused = false;
	private ApplicationController controller ;
	private String bottomBarUI;
	private ShareDialog shareAppDialog;
	private TextView hometext;
	/**
	 * Holds the ids of the bar buttons that were focusable at construction, in the same order as
	 * bottombarViews.
	 */
	private int bottomBarIds[] = new int[5];
	private ArrayList<View> bottombarViews;
	/**
	 * Static, so the player outlives the bar that started it; null until a chant has first played.
	 */
	private static MediaPlayer myMedia;
	public MyCount chantCounter;
	private static final String TAG = "BottomBar";
	static long myMediaDuration;

	/**
	 * Dispatches clicks for all bar buttons by view id; the picture, video and contact branches
	 * set FLAG_ACTIVITY_REORDER_TO_FRONT so an existing instance in the task is brought forward
	 * instead of a new one being stacked.
	 */
	private OnClickListener DisplayListener = new OnClickListener() {

		public void onClick(View vw) {

			if (vw.getId() == R.id.pics) {

				refreshView();

				Intent picintent = new Intent(context, ImageGrid.class);
				picintent.putExtra("calledfrom", "PicIntent");
				picintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivityForResult(picintent, 50);
			} else if (vw.getId() == R.id.chant) {
				refreshView();
				playChant();
				inflatedView.requestLayout();
			} else if (vw.getId() == R.id.contact) {
				refreshView();

				String contactlink = context.getString(R.string.contactLink);

				// A non-empty contactLink string resource is opened in the in-app web view;
				// otherwise the contact screen comes from ActivityPicker.
				if (contactlink != null && !(contactlink.equalsIgnoreCase(""))) {
					Intent webintent = new Intent(context, URLWebView.class);
					webintent.putExtra("Link", contactlink);
					webintent.putExtra("Callingfrom", "Contact");
					webintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					context.startActivityForResult(webintent, 0);
				} else {
					Intent contactintent = ActivityPicker.pickActivity(context,
							1008, 9999, null, null, null);
					contactintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					context.startActivityForResult(contactintent, 50);

				}
			} else if (vw.getId() == R.id.videos) {
				refreshView();

				Intent videointent = new Intent(context, VideoList.class);
				videointent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				context.startActivityForResult(videointent, 50);

			}

			else if (vw.getId() == R.id.mainapp) {

				refreshView();

				SharedPreferences isPreviousScreenPref = context
						.getSharedPreferences("u360prefs",
								Context.MODE_PRIVATE);
				// The stored isPrimaryUI preference, false when absent, is copied into the
				// controller before switchMainScreen reads it to pick the main screen.
				boolean isPrimaryWindow = isPreviousScreenPref.getBoolean(
						"isPrimaryUI", false);

				if (!isPrimaryWindow) {
					ApplicationController.setInPrimaryUI(false);					
				} else {
					ApplicationController.setInPrimaryUI(true);
				}
				
				Intent intent = Utils.switchMainScreen(controller,context,ApplicationController.isInPrimaryUI());
                // CLEAR_TOP removes activities above an existing main screen in the task, and the
                // current activity is finished as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("animate", false);
                
                context.startActivity(intent);				
				context.finish();

			}

			else if (vw.getId() == R.id.share) {
				refreshView();
				shareAppDialog.showDialog();

			} else if (vw.getId() == R.id.events) {
				// Unlike the picture, video and contact launches, this one sets no reorder flag
				// and adds a Title extra.
				Intent events = ActivityPicker.pickActivity(context,
						3, 9999, null, null, null);
				events.putExtra("Title", "Events");
				context.startActivityForResult(events, 50);

			}

			refreshView();

		}

	};

	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean isFocused) {
		}

	};

	ArrayList<View> views;

	public BottomBar(Activity context) {
		this(context, true);
		this.setId(9999);
	}

	/**
	 * The accessibility flag must be read before setListeners, which uses it to decide whether
	 * each button may take focus, and the layout must be inflated first because setListeners looks
	 * its views up in it.
	 */
	public BottomBar(Activity context, boolean isCamIssue) {
		super(context);

		this.setId(9999);
		Log.d(TAG, " in constructor");
		this.context = context;

		this.controller =  (ApplicationController)context.getApplicationContext();
		this.isAccessibilityEnabled = controller.isAccessibilityEnabled();
		this.bottomBarUI = Utils.getUIChoice(context);
		
		int bottomBarLayout = controller.getBottomBarLayout(Utils.getUIChoice(context));
		inflatedView = View.inflate(context, bottomBarLayout, null);
		setListeners();

		ShareAppData shareAppData = new ShareAppData(context);
		shareAppDialog = new ShareDialog(context, shareAppData);

		controller = (ApplicationController) context.getApplicationContext();

		addView(inflatedView);
		// Only views that are focusable at this point are returned, and
		// setListeners has already removed focus from buttons when accessibility is off.
		views = inflatedView.getFocusables(View.FOCUS_DOWN);

		bottombarViews = new ArrayList<View>();
		int counter = 0;
		Log.d("", " views size " + views.size());
		// Keeps only the six known bar buttons among the focusables, recording each view and its
		// id at the same index.
		for (View view : views) {
			int id = view.getId();
			if ((id == R.id.contact || id == R.id.share || id == R.id.videos
					|| id == R.id.chant || id == R.id.pics || id==R.id.mainapp)) {
				bottombarViews.add(view);
				bottomBarIds[counter] = id;
				Log.d(TAG, " " + id);
				counter++;
			}
			

		}

	}
	
	public BottomBar(Activity context, boolean isCamIssue, boolean pp) {
		this(context, true);
		
	}

	/**
	 * Runs on both gaining and losing window focus. While a chant plays, the old counter is
	 * replaced by one running for the remaining milliSecs, so a bar built during another
	 * activity's chant picks up the animation; for example, a milliSecs of 12500 gives a 12.5 s
	 * counter that still stops the chant when under one second remains.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		super.onWindowFocusChanged(hasWindowFocus);

		if (!isPlaying) {

			if (chantCounter != null)
				chantCounter.cancel();
			makeWavesInvisible();
			refreshView();
		} else {
			makeWavesInvisible();

			if (chantCounter != null)
				chantCounter.cancel();
			makeWavesInvisible();
			chantCounter = new MyCount(milliSecs, 100);
			chantCounter.start();

		}

	}

	/**
	 * On the first true call, moves focus into the bar: to the main menu button in the list2 UI or
	 * the contact button when contact is in use, otherwise to the chant button. Any other call
	 * clears isBarFocused, so two true calls in a row leave it false.
	 */
	public void onFocusChanged(boolean flag) {
		if (flag && !isBarFocused) {
			isBarFocused = true;
			if (usecontact.equalsIgnoreCase("true")) {

				if (bottomBarUI.equalsIgnoreCase("list2")) {
					mainmenu.requestFocus();
				} else {
					contact.requestFocus();
				}
			} else {
				if (music != null)
					music.requestFocus();
			}
			Log.i(TAG, "onFocusChanged");
		} else {
			isBarFocused = false;
		}
	}

	public void refreshView() {
		inflatedView.invalidate();
	}

	/**
	 * Buttons get focusListener when accessibility is on and are made unfocusable otherwise, which
	 * also keeps them out of the focusables gathered in the constructor.
	 */
	private void setListeners() {
		hometext = (TextView) inflatedView.findViewById(R.id.home_text);
		share = (ImageView) inflatedView.findViewById(R.id.share);
		if (share != null && isAccessibilityEnabled) {
			share.setOnFocusChangeListener(focusListener);
		} else if (share != null) {
			share.setFocusable(false);
		}
		video = (ImageView) inflatedView.findViewById(R.id.videos);
		if (video != null && isAccessibilityEnabled) {
			video.setOnFocusChangeListener(focusListener);
		} else if (video != null) {
			video.setFocusable(false);
		}
		image = (ImageView) inflatedView.findViewById(R.id.pics);
		if (image != null && isAccessibilityEnabled) {
			image.setOnFocusChangeListener(focusListener);
		} else if (image != null) {
			image.setFocusable(false);
		}
		music = (ImageView) inflatedView.findViewById(R.id.chant);
		if (music != null && isAccessibilityEnabled) {
			music.setOnFocusChangeListener(focusListener);
		} else if (music != null) {
			music.setFocusable(false);
		}
		
		// The chant button starts hidden; the useContact check below shows it again only when that
		// string isn't true.
		if(music!= null)music.setVisibility(View.GONE);
		
		contact = (ImageView) inflatedView.findViewById(R.id.contact);
		if (contact != null && isAccessibilityEnabled) {
			contact.setOnFocusChangeListener(focusListener);
		} else if (contact != null) {
			contact.setFocusable(false);
		}
		events = (ImageView) inflatedView.findViewById(R.id.events);
		if (events != null && isAccessibilityEnabled) {
			events.setOnFocusChangeListener(focusListener);
		} else if (events != null) {
			events.setFocusable(false);
		}

		mainmenu = (ImageView) inflatedView.findViewById(R.id.mainapp);
		if (mainmenu != null && isAccessibilityEnabled) {
			mainmenu.setOnFocusChangeListener(focusListener);
		} else {
			mainmenu.setFocusable(false);
		}

		first = (ImageView) inflatedView.findViewById(R.id.wave1);
		second = (ImageView) inflatedView.findViewById(R.id.wave2);
		third = (ImageView) inflatedView.findViewById(R.id.wave3);
		forth = (ImageView) inflatedView.findViewById(R.id.wave4);
		usecontact = getResources().getString(R.string.useContact);
		useevents = getResources().getString(R.string.useEvents);
		TextView musicText = (TextView) inflatedView
				.findViewById(R.id.chant_text);
		TextView contactText = (TextView) inflatedView
				.findViewById(R.id.contact_text);
		TextView eventText = (TextView) inflatedView
				.findViewById(R.id.event_text);

		TextView videoText = (TextView) inflatedView
				.findViewById(R.id.video_text);

		// A useContact resource equal to true, ignoring case, puts the contact button in the chant
		// button's place; only the visible button of the pair gets the click listener.
		if (usecontact.equalsIgnoreCase("true")) {

			if (music != null)
				music.setVisibility(View.GONE);
			if (musicText != null)
				musicText.setVisibility(View.GONE);
			if (contact != null) {
				contact.setVisibility(View.VISIBLE);
				contact.setOnClickListener(DisplayListener);
			}
			if (contactText != null)
				contactText.setVisibility(View.VISIBLE);
		} else {
			if (music != null) {
				music.setVisibility(View.VISIBLE);
				music.setOnClickListener(DisplayListener);
			}
			if (musicText != null)
				musicText.setVisibility(View.VISIBLE);
			if (contact != null)
				contact.setVisibility(View.GONE);
			if (contactText != null)
				contactText.setVisibility(View.GONE);
		}
		if (share != null) {
			share.setOnClickListener(DisplayListener);
		}
		if (mainmenu != null) {
			mainmenu.setOnClickListener(DisplayListener);
		}

		// useEvents works the same way for the events and video buttons.
		if (useevents.equalsIgnoreCase("true")) {

			if (events != null) {
				events.setVisibility(View.VISIBLE);
				events.setOnClickListener(DisplayListener);

			}
			if (eventText != null)
				eventText.setVisibility(View.VISIBLE);

			if (video != null)
				video.setVisibility(View.GONE);
			if (videoText != null)
				videoText.setVisibility(View.GONE);
		} else {
			if (events != null) 
				events.setVisibility(View.GONE);
			if (eventText != null)
				eventText.setVisibility(View.GONE);
			if (video != null) {
				video.setVisibility(View.VISIBLE);
				video.setOnClickListener(DisplayListener);

			}
			if (videoText != null)
				videoText.setVisibility(View.VISIBLE);
		}
		if (image != null) {
			
		
			image.setOnClickListener(DisplayListener);
		}

		// myMedia is null until a chant has played, and a released player throws
		// IllegalStateException from isPlaying; both are swallowed so the bar still builds.
		// Because chantCounter is null whenever the constructor reaches here, a playing chant gets
		// an unstarted 41000 ms counter, which onWindowFocusChanged later replaces.
		try {
			if (chantCounter == null && myMedia.isPlaying()) {
				chantCounter = new MyCount(41000, 100);
			} else if (myMedia.isPlaying()) {
				Log.e("------------milliSecs------------", "" + milliSecs);
				makeWavesInvisible();
				chantCounter.cancel();
				chantCounter = new MyCount(milliSecs, 100);
				chantCounter.start();

			}
		} catch (IllegalStateException e) {
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Toggles on isChant. Starting sizes the counter at the clip length plus 1000 ms because
	 * onTick stops the chant once under 1000 ms remain, so a 40000 ms clip gives a 41000 ms
	 * counter that stops it after about 40 s. Stopping releases the player and clears
	 * chantCounter, so the next start builds a counter from a fresh duration.
	 */
	public void playChant() {

		if (isChant) {

			initMediaPlayer();

			if (chantCounter == null)
				chantCounter = new MyCount(myMedia.getDuration() + 1000, 100);
			chantCounter.start();
			isChant = false;
		} else {

			myMedia.stop();
			makeWavesInvisible();
			chantCounter.cancel();
			myMedia.release();
			isChant = true;
			isPlaying = false;
			chantCounter = null;
		}
	}

	/**
	 * myMediaDuration is in whole seconds: a 40500 ms clip gives 40.
	 */
	public void initMediaPlayer() {
		myMedia = new MediaPlayer();
		myMedia = MediaPlayer.create(context, R.raw.hail);
		myMediaDuration = myMedia.getDuration()/1000;
		myMedia.start();
		isPlaying = true;
	}

	/**
	 * Created with a 100 ms interval here; each tick stores the remaining time in the static
	 * milliSecs and redraws the waves.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {

			milliSecs = millisUntilFinished;
			// cycles through the four wave images, one per second
			long x = (milliSecs / 1000) % 4;
			Log.d("XX", "T " + x);

			// As time counts down, x runs 3, 2, 1, 0, showing the first to fourth wave in turn;
			// for example, 10500 ms left gives 10 % 4 = 2, the second wave.
			if (x == 3) {
				forth.setVisibility(View.INVISIBLE);
				third.setVisibility(View.INVISIBLE);
				second.setVisibility(View.INVISIBLE);
				first.setVisibility(View.VISIBLE);

			} else if (x == 2) {
				forth.setVisibility(View.INVISIBLE);
				third.setVisibility(View.INVISIBLE);
				second.setVisibility(View.VISIBLE);
				first.setVisibility(View.INVISIBLE);

			} else if (x == 1) {
				forth.setVisibility(View.INVISIBLE);
				third.setVisibility(View.VISIBLE);
				second.setVisibility(View.INVISIBLE);
				first.setVisibility(View.INVISIBLE);
			} else if (x == 0) {

				forth.setVisibility(View.VISIBLE);
				third.setVisibility(View.INVISIBLE);
				second.setVisibility(View.INVISIBLE);
				first.setVisibility(View.INVISIBLE);
			}

			// Setting isChant false makes playChant take its stop branch, so the chant ends here
			// rather than in the empty onFinish.
			if (milliSecs < 1000 && isPlaying) {
				Log.e("------------stop Chant------------", "" + milliSecs);
				isChant = false;
				playChant();

			}
			forth.invalidate();
			third.invalidate();
			second.invalidate();
			first.invalidate();
			inflatedView.invalidate();
		}
	}

	/**
	 * The null checks let this run with a layout that lacks the wave views.
	 */
	private void makeWavesInvisible() {
		if (forth != null)
			forth.setVisibility(View.INVISIBLE);
		if (third != null)
			third.setVisibility(View.INVISIBLE);
		if (second != null)
			second.setVisibility(View.INVISIBLE);
		if (first != null)
			first.setVisibility(View.INVISIBLE);

	}

	/**
	 * The buttons are wired to DisplayListener, so their clicks don't come here.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	public boolean hasGotFocus()
	{
		return isBarFocused;	
	}
	
	/**
	 * Lets the host reset the flag that onFocusChanged uses to send focus into the bar only once.
	 */
	public void setBarFocus(boolean isFocused)
	{
		isBarFocused = isFocused;
	}

}
