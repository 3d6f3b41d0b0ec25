/*
 * Runs the main menu screen: a curved vertical list of modules over swipeable background images,
 * with a current-weather readout. setView inflates the layout, pins a BottomBar to the bottom and
 * replaces a stub view with a VerticalCurve built from the sorted modules in reverse order. It
 * then wires taps and flings, fills the ViewFlipper and starts the weather fetch. Flings on the
 * curve and on the logo both go through doFlingOp to page the flipper. Each weather result ends in
 * onWeatherDataRetreived, which hides the progress bar and shows or hides the temperature.
 */
package com.talredex.albanystate.UI;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talredex.Straxis.ActivityPicker;
import com.talredex.Straxis.Config.Model.Module;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.UI.UIActivity;
import com.talredex.Straxis.UI.VerticalCurve.VerticalCurve;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.Weather.Parser.CurrentWeatherParser;
import com.talredex.albanystate.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

public class VerticalCurveActivity extends UIActivity {

	/**
	 * Kept for the activity's lifetime so that retreiveFeed can reuse already parsed data instead
	 * of downloading it again.
	 */
	private CurrentWeatherParser currentWeatherParser = new CurrentWeatherParser();
	private ViewFlipper backgroundViewFliper;
	private TextView temperatureTextView;
	private ImageView logo, infoImage;
	private Animation leftin, leftout, rightin, rightout;
	private ProgressBar progressBar;
	private ArrayList<Module> items;

	private DownloadOrRetreiveTask downloadTask;
	private VerticalCurve verticalCurveView;
	/**
	 * Number of images addBackgroundImages adds; with 5, offsets 0 to 4 are added to its base id.
	 */
	private int bgImgCount = 5;

	public VerticalCurveActivity() {
		super(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	/**
	 * Does nothing until setView has assigned the flipper. Existing children are removed first, so
	 * the calls from setView and onResume leave exactly bgImgCount images rather than doubling
	 * them.
	 */
	private void addBackgroundImages() {

		if (backgroundViewFliper != null) {
			backgroundViewFliper.removeAllViews();

			ImageView image;
			for (int i = 0; i < bgImgCount; i++) {
				image = new ImageView(this);
				// background drawables have consecutive resource ids
				image.setBackgroundResource(2130837561 + i);
				addImageToBgFliper(image);
			}

		}
	}

	private void clearBackgroundImages() {

		backgroundViewFliper.removeAllViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		addBackgroundImages();
	}

	/**
	 * Downloads only when the parser holds no data; the null test comes first, so size() is never
	 * called on null. Otherwise it reports HTTP_OK directly, so both paths end in
	 * onWeatherDataRetreived.
	 */
	private void retreiveFeed() {
		String weatherFeedURL = Utils.buildFeedUrl(this, R.string.weatherCurrentFeed);
		// --------------------------Retrieve the data-------------------------------------------------------------------------
		if (currentWeatherParser.getParsedData() == null || currentWeatherParser.getParsedData().size() == 0) {
			downloadTask = new DownloadOrRetreiveTask(this, "WeatherCurrent", null, weatherFeedURL, currentWeatherParser, true,
					new OnFeedRetreivedListener() {

						@Override
						public void onFeedRetrevied(int responseStatus) {
							onWeatherDataRetreived(responseStatus);
						}

					});
			downloadTask.execute();
		}

		else {
			onWeatherDataRetreived(HttpURLConnection.HTTP_OK);
		}
	}

	/**
	 * The progress bar is hidden on every path. The temperature is hidden on a non-200 status or
	 * null data; with 200 and an empty list, setWeatherData does nothing and the temperature keeps
	 * its current visibility.
	 */
	public void onWeatherDataRetreived(int responseStatus) {

		if (responseStatus == HttpURLConnection.HTTP_OK) {

			if (currentWeatherParser.getParsedData() != null) {
				setWeatherData();
				progressBar.setVisibility(ProgressBar.INVISIBLE);
			} else {
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				temperatureTextView.setVisibility(TextView.INVISIBLE);
			}
		} else {

			progressBar.setVisibility(ProgressBar.INVISIBLE);
			temperatureTextView.setVisibility(TextView.INVISIBLE);
		}
	}

	/**
	 * Pixel thresholds, compared with raw MotionEvent coordinates and fling velocities.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_MAX_OFF_PATH = 25;
	private static final int SWIPE_THRESHOLD_VELOCITY = 5;

	/**
	 * Since && binds tighter than ||, the early return fires when the move exceeds both half the
	 * curve's width and half its height, or when it drifts more than 25 px vertically while
	 * spanning at most the width minus 10. Example: with a curve 400 by 600 px, e1.x 300, e2.x 200
	 * and a vertical drift of 10, neither case holds; e1.x minus e2.x is 100, above 5, so a
	 * velocity over 5 shows the next image.
	 */
	public void doFlingOp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(e1.getX() - e2.getX()) > verticalCurveView.getWidth() >> 1
				&& Math.abs(e1.getY() - e2.getY()) > verticalCurveView.getHeight() >> 1
				|| Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH
				&& Math.abs(e1.getX() - e2.getX()) <= verticalCurveView.getWidth() - 10) {
			return;
		}
		// right to left swipe
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

			backgroundViewFliper.setInAnimation(leftin);
			backgroundViewFliper.setOutAnimation(leftout);
			// With one image or none there is nothing to page to, so no page change is made.
			if (backgroundViewFliper.getChildCount() > 1)
				backgroundViewFliper.showNext();

		}

		// left to right swipe
		else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

			backgroundViewFliper.setInAnimation(rightin);
			backgroundViewFliper.setOutAnimation(rightout);
			if (backgroundViewFliper.getChildCount() > 1)
				backgroundViewFliper.showPrevious();

		}
	}

	public void addImageToBgFliper(ImageView img) {
		if (backgroundViewFliper != null && img != null)
			backgroundViewFliper.addView(img);
	}

	/**
	 * Only the first parsed entry is used. parseDouble throws NumberFormatException for a
	 * non-numeric sky image, and nothing here catches it. The degree sign is appended as text, so
	 * 72 shows as 72°.
	 */
	private void setWeatherData() {

		if (currentWeatherParser != null && !currentWeatherParser.getParsedData().isEmpty()) {

			String skyImage = currentWeatherParser.getParsedData().get(0).getSkyImage();
			double skyImageValue = Double.parseDouble(skyImage);
			int skyImageCode = (int) skyImageValue;
			int imageIndex = skyImageCode - 65;
			Log.e("--------------diff-----", "-------" + imageIndex);
			temperatureTextView.setText(currentWeatherParser.getParsedData().get(0).getTemperature() + "°");

			temperatureTextView.setVisibility(TextView.VISIBLE);

		}

	}

	// -------------------------Button Listeners----------------------------------------------------

	private View.OnClickListener ButtonListener = new View.OnClickListener() {

		// Only the temperature view is handled; 14 is also the module id that insertMenuIcon gives
		// the weather icon.
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.temperature:
				VerticalCurveActivity.this.startActivity(ActivityPicker.pickActivity(VerticalCurveActivity.this,
						14, 9999, null, null, null));
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Maps module ids to menu drawables; several ids share news_vertical, and ids not listed here,
	 * such as 25 or 27, get no drawable from this method.
	 */
	@Override
	public void insertMenuIcon() {

		putMenuIconDrawable(1, R.drawable.news_vertical);
		putMenuIconDrawable(2, R.drawable.athletics_vertical);
		putMenuIconDrawable(3, R.drawable.events_vertical);
		putMenuIconDrawable(4, R.drawable.news_vertical);
		putMenuIconDrawable(5, R.drawable.news_vertical);
		putMenuIconDrawable(6, R.drawable.checklist_vertical);
		putMenuIconDrawable(7, R.drawable.map_vertical);
		putMenuIconDrawable(8, R.drawable.twitter_vertical);
		putMenuIconDrawable(9, R.drawable.polls_vertical);
		putMenuIconDrawable(10, R.drawable.multimedia_vertical);
		putMenuIconDrawable(11, R.drawable.courses_vertical);
		putMenuIconDrawable(12, R.drawable.bulletin_vertical);
		putMenuIconDrawable(13, R.drawable.news_vertical);
		putMenuIconDrawable(14, R.drawable.weather_vertical);
		putMenuIconDrawable(15, R.drawable.directory_vertical);
		putMenuIconDrawable(16, R.drawable.links_vertical);
		putMenuIconDrawable(17, R.drawable.references_vertical);
		putMenuIconDrawable(18, R.drawable.news_vertical);
		putMenuIconDrawable(19, R.drawable.tour_vertical);
		putMenuIconDrawable(20, R.drawable.alumni_vertical);
		putMenuIconDrawable(21, R.drawable.radio_vertical);
		putMenuIconDrawable(22, R.drawable.admissions_vertical);
		putMenuIconDrawable(23, R.drawable.library_vertical);
		putMenuIconDrawable(24, R.drawable.custommodule_vertical);
		putMenuIconDrawable(26, R.drawable.emergency_vertical);
		putMenuIconDrawable(30, R.drawable.blog_vertical);
		putMenuIconDrawable(35, R.drawable.news_vertical);
	}

	@Override
	public boolean isCoverflowSort() {

		return true;
	}

	@Override
	public void setView() {

		BottomBar bb;

		RelativeLayout mainLayout = new RelativeLayout(this);

		LayoutInflater mInflater = LayoutInflater.from(this);
		final View inflatedView = mInflater.inflate(R.layout.verticalcurve_verticalcurveactivity_main, null);

		mainLayout.addView(inflatedView);

		items = this.getSortedModules();

		// Reversed in place, so the positions the curve reports index this reversed list, which
		// the item click listener relies on.
		Collections.reverse(items);

		bb = new BottomBar(this);

		RelativeLayout.LayoutParams Rlp2 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		Rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLayout.addView(bb, Rlp2);

		// The content view must be set before the stub, the flipper and the other views can be
		// found by id.
		setContentView(mainLayout);

		View verticalStub = findViewById(R.id.verticalcurvestub);
		ViewGroup parent = (ViewGroup) verticalStub.getParent();
		// The stub's index is kept so that the curve is later inserted exactly where the stub was.
		int index = parent.indexOfChild(verticalStub);
		parent.removeView(verticalStub);

		backgroundViewFliper = (ViewFlipper) findViewById(R.id.viewFlipper1);

		Log.d("", "fliper  " + backgroundViewFliper);

		logo = (ImageView) inflatedView.findViewById(R.id.logo);
		logo.setOnTouchListener(gestureListener);
		// Setting a click listener makes the logo clickable. After the detector returns false for
		// ACTION_DOWN, the view's own touch handling then consumes that event, so the later move
		// and up events still arrive. Without it, no fling on the logo would be detected.
		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}

		});

		rightin = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		rightout = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		leftin = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		leftout = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		// All four slides run for 100 ms, whatever duration the animation resources give.
		rightin.setDuration(100);
		leftin.setDuration(100);
		rightout.setDuration(100);
		leftout.setDuration(100);

		// The default position indexes the sorted list, so it is mirrored for the reversed one.
		verticalCurveView = new VerticalCurve(this, getIconsMap(), items, null, items.size() - 1 - getDefaultPos());
		verticalCurveView.setDensity(density);


		verticalCurveView.isSetToStopRotating(true);

		// Only the middle branch also overrides the density set above, forcing it to 0.5.
		if (isHighResolution) {
			verticalCurveView.setTextSize(29);
			verticalCurveView.setItemPadding(30);
			verticalCurveView.setCurveFactor(0.40f);
			verticalCurveView.setTopStopCount(0);
			verticalCurveView.setBottomStopCount(0);
		} else if (isLowResolution) {
			verticalCurveView.setTextSize(17);
			verticalCurveView.setItemPadding(20);
			verticalCurveView.setCurveFactor(0.20f);
			verticalCurveView.setTopStopCount(0);
			verticalCurveView.setBottomStopCount(0);
		} else {

			verticalCurveView.setTextSize(19);
			verticalCurveView.setItemPadding(20);
			verticalCurveView.setCurveFactor(0.30f);
			verticalCurveView.setDensity(0.5f);
			verticalCurveView.setTopStopCount(0);
			verticalCurveView.setBottomStopCount(0);
		}

		infoImage = (ImageView) inflatedView.findViewById(R.id.infoButton);
		infoImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			    Intent infoIntent = new Intent();
				// 1007 is the module id that ApplicationController.getCustomClasses maps to
				// CustomInfo.
				infoIntent.setClass(VerticalCurveActivity.this, ActivityPicker.getModuleClass(VerticalCurveActivity.this,1007,infoIntent));
			    
				startActivityForResult(infoIntent, 0);
				
			}

		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.logo);
		// The negative margin pulls the curve 25 dip left, over the logo's right edge; at density
		// 2.0 that is -50 px.
		params.leftMargin =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -25f,
				getResources().getDisplayMetrics());

		verticalCurveView.setLayoutParams(params);

		verticalCurveView.setListener(new VerticalCurve.OnItemClickListener() {

			public void onItemClicked(int pos) {
				// pos indexes the reversed items list, the same list that was passed to the curve.
				onItemClick(items.get(pos));

			}

		});

		verticalCurveView.setFlingListener(new VerticalCurve.OnFlingListener() {

			public void onFlinged(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				doFlingOp(e1, e2, velocityX, velocityY);
			}

		});
		parent.addView(verticalCurveView, index);

		temperatureTextView = (TextView) inflatedView.findViewById(R.id.temperature);
		temperatureTextView.setOnClickListener(ButtonListener);

		progressBar = (ProgressBar) inflatedView.findViewById(R.id.Progress);

		// Runs after the flipper lookup; called before it, it would find no flipper and add
		// nothing.
		addBackgroundImages();

		// Shown before the fetch; onWeatherDataRetreived hides it whatever the outcome.
		progressBar.setVisibility(ProgressBar.VISIBLE);
		retreiveFeed();

	}

	/**
	 * Reads gesturesDetector only when a touch arrives, by which time that later field initializer
	 * has run.
	 */
	View.OnTouchListener gestureListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			return gesturesDetector.onTouchEvent(event);
		}
	};

	/**
	 * Built when the activity object is constructed, so it exists before setView attaches
	 * gestureListener to the logo.
	 */
	GestureDetector gesturesDetector = new GestureDetector(getBaseContext(), new gestures());

	/**
	 * Only onFling acts. Every callback returns false, so the detector never claims an event,
	 * which is why the logo needs its click listener to keep receiving touches.
	 */
	class gestures extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			doFlingOp(e1, e2, velocityX, velocityY);

			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}
	}
}
