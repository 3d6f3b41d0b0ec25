/*
 * Static helpers whose only shared state is the flags and settings held by ApplicationController.
 * Feed URLs join string resources with a UTF-8 URL-encoded query. The parcel cache writes the
 * marshalled bytes of a Parcel to a file and reads them back with the matching Parcel calls, so
 * each write method pairs with one read method. Top-bar styling and the focus helpers look up the
 * current UI and the accessibility flag on ApplicationController at call time. For a PDF,
 * downloadPdf first checks that a viewer exists, then opens a copy already on external storage or
 * downloads it through DownloadPdfTask.
 */
package com.talredex.Straxis.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.LocationAcquirer.LocationAcquirer;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * Static helpers shared by the whole app: feed URLs, the parcel cache, the main screen and top
 * bar style, focus for accessibility, PDF links and small conversions.
 */
public final class Utils {

	private static final String TAG = "Utils";

	/**
	 * Private so that Utils is never instantiated.
	 */
	private Utils() {
	}

	/* ======= Feed URLs =============== */

	/**
	 * The feed's URL on the content server: baseFeedUrl, the feed's path and a query naming this
	 * instance. The result holds a '?', so callers append "&name=value".
	 */
	public static String buildFeedUrl(Context context, int feedResId) {
		return buildFeedUrl(context, feedResId, null, false);
	}

	/**
	 * As {@link #buildFeedUrl(Context, int)}, with the pairs added to the query.
	 */
	public static String buildFeedUrl(Context context, int feedResId, List<? extends NameValuePair> pairs) {
		return buildFeedUrl(context, feedResId, pairs, false);
	}

	/**
	 * As {@link #buildFeedUrl(Context, int, List)}; https takes baseHTTPSFeedUrl instead.
	 */
	public static String buildFeedUrl(Context context, int feedResId, List<? extends NameValuePair> pairs, boolean https) {
		String base = context.getString(https ? R.string.baseHTTPSFeedUrl : R.string.baseFeedUrl);
		String url = base + context.getString(feedResId) + "?instance=" + encode(context.getString(R.string.instanceName));
		if (pairs != null && !pairs.isEmpty()) {
			url += "&" + encodePostBody(pairs);
		}
		return url;
	}

	/**
	 * Adds the pairs to the query of url, after '?' or '&' as the url needs.
	 */
	public static String buildFeedUrl(String url, List<? extends NameValuePair> pairs) {
		if (pairs == null || pairs.isEmpty()) {
			return url;
		}
		// Example: "a?x=1" with b=2 gives "a?x=1&b=2", while "a" gives "a?b=2".
		return url + (url.indexOf('?') < 0 ? "?" : "&") + encodePostBody(pairs);
	}

	/**
	 * The URL of a request to the social (discussions, groups) server.
	 */
	public static String buildU360Url(Context context, int resId) {
		return context.getString(R.string.u360socialBaseUrl) + context.getString(resId) + "?instance="
				+ encode(context.getString(R.string.u360socialInstance));
	}

	/**
	 * The pairs as "name=value&..." URL-encoded in UTF-8; "" for none.
	 */
	public static String encodePostBody(List<? extends NameValuePair> pairs) {
		StringBuilder body = new StringBuilder();
		if (pairs == null) {
			return "";
		}
		for (NameValuePair pair : pairs) {
			// '&' goes only between pairs. Example: (q,"a b") and (n,"1&2") give "q=a+b&n=1%262".
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
		}
		return body.toString();
	}

	private static String encode(String value) {
		// A null name or value becomes "", so that pair is sent as "name=".
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wrapper only turns the checked
			// exception into an unchecked one.
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return 1 on Wi-Fi, 2 on another network, 3 with no connection
	 */
	public static int getConnectionStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts the
		// same as not connected.
		if (info == null || !info.isConnected()) {
			return 3;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}

	/* ======= Parcel cache =============== */

	/**
	 * Writes the parcelable to the file dir/name.
	 */
	public static void writeToCache(String dir, Parcelable parcelable, String name) {
		Parcel parcel = Parcel.obtain();
		try {
			// writeParcelable writes the class name before the data, so reading it back needs a
			// class loader that can find that class.
			parcel.writeParcelable(parcelable, 0);
			writeFile(new File(dir, name), parcel.marshall());
		} finally {
			// recycle sits in finally, so the Parcel goes back to its pool even when writing
			// throws.
			parcel.recycle();
		}
	}

	/**
	 * Writes the list to the file dir/name; read it back with
	 * {@link #readFromCache(String, String, List, Parcelable.Creator)}.
	 */
	public static void writeToCache(String dir, List<? extends Parcelable> list, String name) {
		Parcel parcel = Parcel.obtain();
		try {
			// writeTypedList writes the count and then each item with no class name, so the reader
			// has to supply the matching Creator.
			parcel.writeTypedList(list);
			writeFile(new File(dir, name), parcel.marshall());
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Reads back what {@link #writeToCache(String, Parcelable, String)} wrote.
	 *
	 * @param cls a class whose class loader knows the parcelable's class
	 * @return null when the file is missing or can't be read
	 */
	public static Parcelable readFromCache(String dir, String name, Class<?> cls) {
		Parcel parcel = Parcel.obtain();
		try {
			byte[] data = readFile(new File(dir, name));
			parcel.unmarshall(data, 0, data.length);
			// Rewinds to the first byte so that reading starts at the beginning of the data just
			// loaded.
			parcel.setDataPosition(0);
			return parcel.readParcelable(cls.getClassLoader());
		} catch (Exception e) {
			Log.e(TAG, "readFromCache " + name, e);
			return null;
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Fills the list with what {@link #writeToCache(String, List, String)} wrote.
	 *
	 * @throws RuntimeException when the file is missing or can't be read
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void readFromCache(String dir, String name, List list, Parcelable.Creator creator) {
		Parcel parcel = Parcel.obtain();
		try {
			byte[] data = readFile(new File(dir, name));
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			parcel.readTypedList(list, creator);
		} catch (IOException e) {
			// A missing file is a FileNotFoundException, which is an IOException, so it surfaces
			// here as a RuntimeException with the cause attached.
			throw new RuntimeException("Can't read cache " + name, e);
		} finally {
			parcel.recycle();
		}
	}

	private static void writeFile(File file, byte[] data) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			// Write errors are only logged. The caller isn't told, and a later read of the same
			// name fails instead.
			Log.e(TAG, "writeToCache " + file, e);
		}
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Copies in 1 KB chunks until read returns -1 at the end of the file.
		while ((len = fis.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		fis.close();
		return bos.toByteArray();
	}

	/* ======= Main screen and top bar =============== */

	/**
	 * The intent that opens the main screen of the primary or the alternative UI.
	 */
	public static Intent switchMainScreen(ApplicationController controller, Context context, boolean primary) {
		String uiChoice = context.getString(primary ? R.string.primary_ui : R.string.alt_ui);
		// getUIClass turns the UI's name from the string resource into the activity class to
		// start.
		return new Intent(context, controller.getUIClass(uiChoice));
	}

	/**
	 * The name of the UI in use (primary_ui or alt_ui).
	 */
	public static String getUIChoice(Context context) {
		return context.getString(ApplicationController.isInPrimaryUI() ? R.string.primary_ui : R.string.alt_ui);
	}

	/**
	 * Shows or hides the halftone and shine views of the activity's top bar as the UI in use
	 * wants them; a missing view is skipped.
	 */
	public static void setTopBarStyle(Activity activity, int halftoneId, int shineId) {
		setTopBarStyle(activity, activity.findViewById(halftoneId), activity.findViewById(shineId));
	}

	/**
	 * As {@link #setTopBarStyle(Activity, int, int)}, for views under root.
	 */
	public static void setTopBarStyle(View root, int halftoneId, int shineId) {
		setTopBarStyle(root.getContext(), root.findViewById(halftoneId), root.findViewById(shineId));
	}

	private static void setTopBarStyle(Context context, View halftone, View shine) {
		ApplicationController controller = (ApplicationController) context.getApplicationContext();
		String uiChoice = getUIChoice(context);
		if (halftone != null) {
			// Only the exact string "VISIBLE" shows the view. Any other value, null included, sets
			// GONE, which also frees the space the view took.
			halftone.setVisibility("VISIBLE".equals(controller.getHalfToneVisibility(uiChoice)) ? View.VISIBLE : View.GONE);
		}
		if (shine != null) {
			shine.setVisibility("VISIBLE".equals(controller.getShineVisibility(uiChoice)) ? View.VISIBLE : View.GONE);
		}
	}

	/* ======= Accessibility =============== */

	/**
	 * Makes the view focusable when accessibility is on.
	 */
	public static void enableFocus(Context context, View view) {
		// The context is unused. The static isAccessible flag is read each time, so a change to it
		// applies to views set up afterwards.
		if (ApplicationController.isAccessible && view != null) {
			view.setFocusable(true);
		}
	}

	/**
	 * Lets the views in the list's rows take focus when accessibility is on.
	 */
	public static void enableFocusToList(Context context, ListView list) {
		if (ApplicationController.isAccessible && list != null) {
			list.setItemsCanFocus(true);
		}
	}

	/**
	 * Makes the bottom bar's buttons focusable when accessibility is on.
	 */
	public static void enableFocusToBB(Context context, BottomBar bottomBar) {
		if (ApplicationController.isAccessible && bottomBar != null) {
			setChildrenFocusable(bottomBar);
		}
	}

	private static void setChildrenFocusable(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				// Recurses into nested groups. Only leaf views are made focusable; the groups keep
				// their own setting.
				setChildrenFocusable((ViewGroup) child);
			} else {
				child.setFocusable(true);
			}
		}
	}

	/* ======= Views =============== */

	/**
	 * Lets the screen's background show through the list; null is ignored.
	 */
	public static void setListViewTransparent(ListView list) {
		if (list == null) {
			return;
		}
		list.setBackgroundColor(Color.TRANSPARENT);
		// The cache colour hint must be transparent too, or the list paints a solid background
		// while it scrolls.
		list.setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * A social icon built in code shows only a placeholder image: the cell returned takes the icon's
	 * layout params and holds the icon and, laid over it on the same bounds, its title as a word (as
	 * style ControlWord sets it) that takes no touch, so a tap still reaches the icon.
	 */
	public static View wordOver(Context context, ImageView icon, String word) {
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout cell = new FrameLayout(context);
		// The icon's layout params are read before addView gives it FrameLayout params, so the
		// cell takes the icon's place and size. The icon must have no parent at this point, or
		// addView fails.
		cell.setLayoutParams(icon.getLayoutParams());
		cell.addView(icon, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView label = new TextView(context);
		label.setText(word);
		label.setTextColor(Color.BLACK);
		label.setTextSize(11);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		label.setGravity(Gravity.CENTER);
		label.setSingleLine();
		// Copying the icon's padding centres the word in the same area the image is drawn in.
		label.setPadding(icon.getPaddingLeft(), icon.getPaddingTop(), icon.getPaddingRight(), icon.getPaddingBottom());
		// The label is added last, so it draws above the icon. A TextView isn't clickable by
		// default, so a touch passes on to the icon beneath.
		cell.addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return cell;
	}

	/**
	 * dip to pixels on this screen.
	 */
	public static int dipConverter(Context context, float dip) {
		// Example: 7 dip on a screen of density 1.5 is 10.5 px, and the cast truncates it to 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * The drawable called name in the app, or the default one when there is none (or name is null).
	 */
	public static Drawable getImage(Context context, String name, int defaultResId) {
		int resId = 0;
		if (name != null) {
			// getIdentifier returns 0 when no drawable has that name, and 0 selects the default.
			resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		}
		return context.getResources().getDrawable(resId != 0 ? resId : defaultResId);
	}

	/* ======= Links and files =============== */

	/**
	 * The text after the last '.' of the url's file name, without query or fragment; "" when
	 * there is none or url is null.
	 */
	public static String getFileExtension(String url) {
		if (url == null) {
			return "";
		}
		String path = url;
		int end = path.indexOf('?');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		end = path.indexOf('#');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		return fileName.substring(dot + 1);
	}

	/**
	 * Whether url links a PDF file; androidOverride doesn't change the answer.
	 */
	public static boolean isUrlPdf(String url, boolean androidOverride) {
		// The comparison ignores case, so "report.PDF" counts as a PDF.
		return getFileExtension(url).equalsIgnoreCase("pdf");
	}

	/**
	 * Opens the PDF at url: from /sdcard/&lt;package&gt;/ when it was downloaded before, else
	 * after downloading it there. Without a PDF viewer it offers to get one.
	 */
	public static void downloadPdf(Context context, String url) {
		// This name is used when the URL can't be parsed.
		String fileName = "pdfFile.pdf";
		try {
			fileName = new File(new URL(url).getPath()).getName();
		} catch (MalformedURLException e) {
			Log.e(TAG, "downloadPdf " + url, e);
		}
		String filePath = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName()
				+ File.separator + fileName;
		DownloadPdfTask task = new DownloadPdfTask(context, url, filePath);
		// The viewer check comes first, so nothing is downloaded when no app can show a PDF.
		if (isIntentAvailable(context, Intent.ACTION_VIEW, "application/pdf")) {
			File file = new File(filePath);
			if (file.exists()) {
				task.checkPDFApp(file);
			} else {
				task.execute(context.getApplicationContext());
			}
		} else {
			task.noPdfViewer();
		}
	}

	/**
	 * Whether an activity handles the action for the MIME type.
	 */
	public static boolean isIntentAvailable(Context context, String action, String mimeType) {
		Intent intent = new Intent(action);
		intent.setType(mimeType);
		// MATCH_DEFAULT_ONLY keeps only the activities that accept the default category, which
		// startActivity with an implicit intent needs.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Whether an activity handles the action for the uri.
	 */
	public static boolean isUriIntentAvailable(Context context, String action, Uri uri) {
		Intent intent = new Intent(action, uri);
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * The dialog shown when no audio player is installed: it offers the Market's players.
	 */
	public static Dialog createAudioPlayerDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Audio Player");
		builder.setMessage(context.getString(R.string.audio_problem_msg));
		builder.setCancelable(true);
		builder.setIcon(android.R.drawable.ic_media_play);
		builder.setPositiveButton("Goto Market", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri marketUri = Uri.parse("market://search?q=mp3+player&c=apps");
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
				} catch (ActivityNotFoundException e) {
					// When nothing handles the market URI, the failure is only logged, and the
					// button press has no visible result.
					Log.w(TAG, "No app handles the market intent", e);
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/* ======= Location and time =============== */

	/**
	 * The last fix LocationAcquirer got, else the system's last network fix; may be null.
	 */
	public static Location getLastKnownLocation(Context context) {
		Location location = LocationAcquirer.getLastKnownLocation();
		if (location == null) {
			// Falls back to the system's last network fix only when LocationAcquirer has none.
			location = LocationAcquirer.getLastKnownLocationFromSystem(context);
		}
		return location;
	}

	/**
	 * The time "HH:mm:ss" (seconds optional) as "h:mm AM"; hhmmss unchanged when it can't be read.
	 *
	 * @param date the day of the time; may be null, the result doesn't depend on it
	 */
	public static String getFormattedTime(Date date, String hhmmss) {
		if (hhmmss == null) {
			return "";
		}
		try {
			// parse reads only "HH:mm" and ignores any text after it, so "14:05:30" and "14:05"
			// both become "2:05 PM". Locale.US keeps the AM/PM marker in English.
			Date time = new SimpleDateFormat("HH:mm", Locale.US).parse(hhmmss);
			return new SimpleDateFormat("h:mm a", Locale.US).format(time);
		} catch (ParseException e) {
			return hhmmss;
		}
	}

	/**
	 * How long ago the date was, e.g. "5 minutes ago"; "" when the date can't be read.
	 */
	public static String getDiffTime(String date, SimpleDateFormat format) {
		Date then;
		try {
			then = format.parse(date);
		} catch (Exception e) {
			return "";
		}
		// The clamp turns a future date into "0 seconds ago". Example: 7,500 s is 125 minutes,
		// that is 2 hours, which gives "2 hours ago".
		long seconds = Math.max(0, (System.currentTimeMillis() - then.getTime()) / 1000);
		if (seconds < 60) {
			return ago(seconds, "second");
		}
		long minutes = seconds / 60;
		if (minutes < 60) {
			return ago(minutes, "minute");
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return ago(hours, "hour");
		}
		// Each unit is truncated, so 47 hours gives "1 day ago".
		return ago(hours / 24, "day");
	}

	private static String ago(long count, String unit) {
		// The "s" is left off only for a count of 1, so the results read "1 minute ago" and "0
		// seconds ago".
		return count + " " + unit + (count == 1 ? "" : "s") + " ago";
	}

	/**
	 * The html with '%', '#', '\'' and '?' percent-escaped, for WebView.loadData; "" for null.
	 */
	public static String getWebString(String html) {
		if (html == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder(html.length());
		for (char c : html.toCharArray()) {
			switch (c) {
				// '%' is escaped too, so a '%' already in the html isn't read as the start of an
				// escape. Example: "50% off?" becomes "50%25 off%3f".
				case '%':
					buf.append("%25");
					break;
				case '#':
					buf.append("%23");
					break;
				case '\'':
					buf.append("%27");
					break;
				case '?':
					buf.append("%3f");
					break;
				default:
					buf.append(c);
					break;
			}
		}
		return buf.toString();
	}
}
