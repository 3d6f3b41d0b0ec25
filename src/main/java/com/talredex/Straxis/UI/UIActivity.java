/*
 * Base screen that loads the app's configuration feed and builds the screen from its enabled
 * modules. On each resume, retreiveData reads the parser's cached data. When that data is missing
 * or has no enabled module, it shows a progress dialog and downloads the feed. The result arrives
 * in onFeedRetrevied, which runs setData once per instance: setData fills the icon map through
 * insertMenuIcon, sorts modules in setConfigData, handles push registration and the opt-in prompt,
 * then calls setView. The class also wires a ListView in list mode, handles the share and options
 * menus, and runs a clock that updates once a second.
 */
package com.talredex.Straxis.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.talredex.Straxis.ActivityPicker;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseActivity;
import com.talredex.Straxis.Common.ShareAppData;
import com.talredex.Straxis.Config.Model.Config;
import com.talredex.Straxis.Config.Model.Module;
import com.talredex.Straxis.Config.Parser.ConfigFeedParser;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.GlobalShare.ShareDialog;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Straxis;
import com.talredex.Straxis.Utils.Logging;
import com.talredex.Straxis.Utils.Utils;

import org.apache.http.HttpStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Subclasses supply the sort choice, the view and the icon table. The download task reports back
 * through onFeedRetrevied.
 */
public abstract class UIActivity extends BaseActivity implements OnFeedRetreivedListener {

/**
 * In this mode onContentChanged requires a ListView with id list and wires it up.
 */
public static final int LIST_MODE = 0;

/**
 * The UIActivity will not create a list view or any of that hoo-hah.
 */
public static final int REGULAR_MODE = 1;

private static final String TAG = "BaseActivity";

/**
 * Number of extra retreiveData attempts setConfigData makes when no module is enabled, before it
 * shows the no-data dialog.
 */
private static final int MAX_TRIES = 2;

/**
 * Set only by the constructors; the no-argument constructor uses REGULAR_MODE.
 */
private int mode = 1;

protected Context context;

protected static final int DIALOG_NO_DATA = 0;
protected static final int DIALOG_FETCH_DATA = 1;

protected ConfigFeedParser configFeedParser;

protected ApplicationController controller;

protected ArrayList<Module> sortModules;

protected boolean isCoverFlowSort = false;

/**
 * Optional label for the clock; updateTime writes to it and renewTime schedules ticks only when it
 * is non-null.
 */
protected TextView time = null;

private Handler timeHandler = new Handler();

protected boolean isHighResolution = false;

protected boolean isLowResolution = false;

protected boolean isWide = false;

protected float density = 1f;

private AlertDialog pushAlertDialog;

private Dialog pushDialog;

/**
 * Mirrors the isPushEnabled preference; setData reloads it and the push dialog buttons update it.
 */
private boolean isPushOn;

/**
 * Mirrors the isPushSetToForget preference; when true, setData does not show the push prompt.
 */
private boolean isPushSetToForget;

/**
 * Becomes true after the first complete setData, so later successful retrievals only dismiss the
 * progress dialog instead of rebuilding the view.
 */
private boolean isViewSet = false;

/**
 * Maps a module id to a drawable resource id; setData clears it and insertMenuIcon refills it
 * before setView runs.
 */
private HashMap<Integer, Integer> menuIcons = new HashMap<Integer, Integer>();

/**
 * Retry count for the empty-config case; onResume resets it to 0.
 */
private int counter = 0;

private DownloadOrRetreiveTask downloadTask;

/**
 * Index in sortModules of the last module flagged as default in flow; it keeps its previous value
 * when no module is flagged.
 */
private int defaultPos = 0;

/**
 * Drawables that subclasses look up by index, in the order listed here.
 */
protected int[] weatherImageIds = {R.drawable.wx_65, R.drawable.wx_66, R.drawable.wx_67, R.drawable.wx_68,
		R.drawable.wx_69, R.drawable.wx_70, R.drawable.wx_71, R.drawable.wx_72, R.drawable.wx_73, R.drawable.wx_74,
		R.drawable.wx_75, R.drawable.wx_76, R.drawable.wx_77, R.drawable.wx_78, R.drawable.wx_79, R.drawable.wx_80,
		R.drawable.wx_81, R.drawable.wx_82, R.drawable.wx_83, R.drawable.wx_84, R.drawable.wx_85, R.drawable.wx_86,
		R.drawable.wx_87, R.drawable.wx_88, R.drawable.wx_89, R.drawable.wx_90, R.drawable.wx_91, R.drawable.wx_92,
		R.drawable.wx_93, R.drawable.wx_98, R.drawable.wx_99, R.drawable.wx_94, R.drawable.wx_95, R.drawable.wx_96,
		R.drawable.wx_97, R.drawable.wx_100, R.drawable.wx_101, R.drawable.wx_102, R.drawable.wx_103,
		R.drawable.wx_104, R.drawable.wx_105, R.drawable.wx_106, R.drawable.wx_107, R.drawable.wx_108,
		R.drawable.wx_109, R.drawable.wx_110, R.drawable.wx_111, R.drawable.wx_112, R.drawable.wx_113,
		R.drawable.wx_114, R.drawable.wx_115, R.drawable.wx_116 };

protected ListView mList;

private ShareDialog shareAppDialog;

public void putMenuIconDrawable(int moduleId, int drawable) {
	menuIcons.put(moduleId, drawable);
}

/**
 * Unboxing a missing map entry throws NullPointerException, which is caught and logged, so an
 * unregistered module id returns 0.
 */
public int getMenuIconDrawable(int moduleId) {
	int icon = 0;
	try {
		icon = menuIcons.get(moduleId);
	} catch (Exception e) {
		Log.d("BaseActivity", "Icon missing at " + moduleId);
	}
	return icon;
}

public UIActivity() {
	mode = REGULAR_MODE;
}

public UIActivity(int mode) {
	this.mode = mode;
}

@Override
protected void onCreate(Bundle icicle) {
	super.onCreate(icicle);
	context = this;
	controller = (ApplicationController) getApplicationContext();

	// An existing parser is kept. A new one gets true unless the useContact string resource is
	// exactly "true".
	if (configFeedParser == null) {
		configFeedParser = new ConfigFeedParser(!getString(R.string.useContact).equals("true"));
	}

	isHighResolution = ApplicationController.isHighResolution;
	isLowResolution = ApplicationController.isLowResolution;
	isWide = ApplicationController.isWide;
	density = ApplicationController.density;

	// Android requires this request before any content view is set.
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	ShareAppData shareAppData = new ShareAppData(this);
	shareAppDialog = new ShareDialog(this, shareAppData);

	// Read once from the subclass; the comparator in setConfigData uses this cached value.
	isCoverFlowSort = isCoverflowSort();

	// A single non-cancelable progress dialog, also returned for DIALOG_FETCH_DATA in
	// onCreateDialog.
	progressDialog = new ProgressDialog(this);
	progressDialog.setCancelable(false);
	progressDialog.setMessage(getString(R.string.loading));
}

@Override
protected void onResume() {
	super.onResume();
	// Resetting the counter gives each resume a fresh set of retries, and the data is reloaded
	// from cache every time.
	counter = 0;
	retreiveData();
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Stops the download started by retreiveData before the activity goes away.
	if (downloadTask != null) {
		downloadTask.cancel(true);
	}
	if (pushDialog != null && pushDialog.isShowing()) {
		pushDialog.dismiss();
	}
	if (progressDialog != null && progressDialog.isShowing()) {
		progressDialog.dismiss();
	}
}

public abstract boolean isCoverflowSort();

public abstract void setView();

public abstract void insertMenuIcon();

private View contextMenuView;

public void setContextMenuView(View view) {
	contextMenuView = view;
}

/**
 * Android calls this once per dialog id and caches the result. For DIALOG_NO_DATA, Ok restarts
 * from the Straxis activity and finishes this one, while Later kills the process.
 */
@Override
protected Dialog onCreateDialog(int id) {
	Dialog dialog = null;
	switch (id) {

	case DIALOG_NO_DATA:
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
				"This application requires an active internet connection, Please press Ok to try again")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(UIActivity.this, Straxis.class);
						startActivity(intent);
						UIActivity.this.finish();
					}
				}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		dialog = builder.create();
		break;
	case DIALOG_FETCH_DATA:
		// Recorded so the fetch dialog is dismissed later only if it was actually shown.
		isFetchDataDialogShown = true;
		dialog = progressDialog;
		break;
	default:
		break;
	}
	return dialog;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.menu, menu);
	return true;
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	// The send-log entry is hidden and disabled each time the menu is prepared.
	MenuItem item = menu.findItem(R.id.itemSendLog);
	item.setVisible(false);
	item.setEnabled(false);
	return super.onPrepareOptionsMenu(menu);
}

@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.sharemenu, menu);
	menu.setHeaderTitle(R.string.shareapp);
}

/**
 * Dispatches on the item id; handled items return true and any other item goes to the superclass.
 */
@Override
public boolean onMenuItemSelected(int featureId, MenuItem item) {
	boolean flag = true;
	Log.e("Straxis", "Entering onMenuItemSelected - " + item.toString());

	if (item.getItemId() == R.id.itemInformation) {
		switchToInfo();
	} else if (item.getItemId() == R.id.itemShareTest) {
		shareAppDialog.showDialog();
	} else if (item.getItemId() == R.id.itemShareEmail) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
		i.putExtra(Intent.EXTRA_TEXT, getString(R.string.body));
		i.setType("message/rfc822");
		startActivity(Intent.createChooser(i, getString(R.string.shareapp)));
	} else if (item.getItemId() == R.id.itemShareSMS) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setType("vnd.android-dir/mms-sms");
		sendIntent.putExtra("sms_body", getString(R.string.bodyShort));
		startActivity(sendIntent);
	} else if (item.getItemId() == R.id.itemShareMore) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.body));
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, getString(R.string.shareapp)));
	} else if (item.getItemId() == R.id.itemSendLog) {
		Logging log = new Logging(this);
		log.collectAndSendLog();
	} else {
		flag = super.onMenuItemSelected(featureId, item);
	}
	return flag;
}

protected void onListItemClick(ListView l, View v, int position, long id) {
}

/**
 * In list mode the list is looked up before the saved state is restored.
 */
@Override
protected final void onRestoreInstanceState(Bundle state) {
	if (mode == LIST_MODE) {
		ensureList();
	}

	super.onRestoreInstanceState(state);
}

/**
 * Android calls this after the content view is set. In list mode it finds the list, forwards item
 * clicks to onListItemClick and posts a focus request. From the second call on, it also reapplies
 * the stored adapter.
 */
@Override
public final void onContentChanged() {
	super.onContentChanged();
	if (mode == LIST_MODE) {
		View emptyView = new View(this);

		mList = (ListView) findViewById(R.id.list);
		Utils.enableFocusToList(this, mList);
		if (mList == null) {
			throw new RuntimeException("Your content must have a ListView whose id attribute is 'R.id.list'");
		}
		if (emptyView != null) {
			mList.setEmptyView(emptyView);
		}
		mList.setOnItemClickListener(mOnClickListener);
		if (mFinishedStart) {
			setListAdapter(mAdapter);
		}
		mHandler.post(mRequestFocus);
		mFinishedStart = true;
	}
}

/**
 * Keeps the adapter so onContentChanged can reapply it. mList must already be set by
 * onContentChanged.
 */
public void setListAdapter(ListAdapter adapter) {
	synchronized (this) {
		ensureList();
		mAdapter = adapter;
		mList.setAdapter(adapter);
		Utils.enableFocusToList(this, mList);
	}
}

public void setSelection(int position) {
	mList.setSelection(position);
}

public int getSelectedItemPosition() {
	return mList.getSelectedItemPosition();
}

public long getSelectedItemId() {
	return mList.getSelectedItemId();
}

public ListView getListView() {
	ensureList();
	return mList;
}

private void ensureList() {
	if (mList != null) {
		return;
	}
}

/** Start App switch. */
public void toggleUI() {
	ApplicationController.togglePrimaryUI();

	Intent intent = Utils.switchMainScreen(controller, this, ApplicationController.isInPrimaryUI());
	startActivity(intent);
	this.finish();
}

public void switchToInfo() {
	// Resolves the fixed module id 1007 without a feed URL or name.
	Intent intentInfo = ActivityPicker.pickActivity(this, 1007, 9999,
			null, null, null);
	startActivity(intentInfo);
}

protected Intent selectActivity(Module module) {
	// Passes the module's id, feed URL and display name; the result may be null, and onItemClick
	// logs that case.
	return ActivityPicker.pickActivity(this, module.getId(), 9999, module.getFeedURL(),
			module.getDisplayName(), null);
}

protected void onItemClick(final Module selectedModule) {
	Intent intentInfo = selectActivity(selectedModule);
	if (intentInfo != null) {
		startActivityForResult(intentInfo, 0);
	} else {
		Log.d("BaseActivity", "ERROR: Module not found");
	}
}

private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		onListItemClick((ListView) parent, v, position, id);
	}
};

/**
 * Posts itself again after each run, so the clock ticks every second until stopTime or renewTime
 * removes it.
 */
private Runnable updateTimeTask = new Runnable() {

	public void run() {
		updateTime();
		timeHandler.postDelayed(this, 1000);
	}
};

// ==========================================
// Time management methods
// ==========================================

private void updateTime() {
	Date date_now = new Date(System.currentTimeMillis());

	// Hour without padding, minutes and AM/PM marker, for example "3:07 PM", in the default
	// locale.
	SimpleDateFormat fmt_time = new SimpleDateFormat("h:mm a");

	if (time != null) {
		time.setText(fmt_time.format(date_now));
	}
}

protected void renewTime() {
	updateTime();

	// Removing the pending tick first keeps repeated calls from starting several one-second loops.
	timeHandler.removeCallbacks(updateTimeTask);

	if (time != null) {
		timeHandler.postDelayed(updateTimeTask, 1000);
	}
}

protected void stopTime() {
	if (timeHandler != null) {
		timeHandler.removeCallbacks(updateTimeTask);
	}
}

/**
 * Builds sortModules from the enabled modules in the parser's parsed data. It returns false when
 * none are enabled; setData then stops early and this method retries or shows the no-data dialog.
 */
public boolean setConfigData(final Config config) {
	boolean isSet = false;
	int size = configFeedParser.getParsedData().getModules().size();

	sortModules = new ArrayList<Module>();

	for (Module module : configFeedParser.getParsedData().getModules()) {
		if (module.isEnabled()) {
			sortModules.add(module);
		}
	}

	if (sortModules.isEmpty()) {
		// With the counter reset to 0 on resume, a persistently empty config goes 0→1→2 through
		// two more retreiveData calls, then the dialog appears.
		if (counter == MAX_TRIES) {
			showDialog(DIALOG_NO_DATA);
		} else {
			counter++;
			retreiveData();
		}
	} else {
		Log.d("BaseActivity", "default pos is " + defaultPos);
		// Sorts ascending by flowSort in cover-flow mode, otherwise by listSort; for example,
		// listSort values 3,1,2 end up as 1,2,3. Equal keys compare as 0 and, because
		// Collections.sort is stable, keep feed order.
		Collections.sort(sortModules, new Comparator<Module>() {

			public int compare(Module object1, Module object2) {

				int flag = 0;
				if (isCoverFlowSort) {
					if (object1.getFlowSort() != object2.getFlowSort()) {
						flag = object1.getFlowSort() > object2.getFlowSort() ? 1 : -1;
					}
				} else {
					if (object1.getListSort() != object2.getListSort()) {
						flag = object1.getListSort() > object2.getListSort() ? 1 : -1;
					}
				}
				return flag;
			}
		});
		// If modules at positions 1 and 3 are both flagged, defaultPos ends at 3.
		int pos = 0;
		for (Module module : sortModules) {
			if (module.isDefaultInFlow()) {
				defaultPos = pos;
			}
			pos++;
		}

		isSet = true;
	}
	return isSet;
}

protected ArrayList<Module> getSortedModules() {
	return sortModules;
}

protected HashMap<Integer, Integer> getIconsMap() {
	return menuIcons;
}

protected int getDefaultPos() {
	return defaultPos;
}

/**
 * Yes and No both save isPushEnabled and the Remember checkbox to preferences and update the
 * fields. Only Yes registers with C2DM using the feed's push mail id. Cancelling stores nothing,
 * so the prompt comes back on the next setData.
 */
protected AlertDialog createPushAlertDialog() {
	LayoutInflater factory = LayoutInflater.from(this);

	final View msgView = factory.inflate(R.layout.uiactivity_dialog_pushrequest_main, null);

	final CheckBox checkBox = (CheckBox) msgView.findViewById(R.id.checkBoxRemember);

	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(R.string.app_label);
	builder.setMessage("Would you like to enable push notification?");
	builder.setView(msgView);
	builder.setCancelable(true)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();

					SharedPreferences sharedPrefs = getSharedPreferences("u360prefs", MODE_PRIVATE);
					Editor editor = sharedPrefs.edit();
					editor.putBoolean("isPushEnabled", true);
					editor.putBoolean("isPushSetToForget", checkBox.isChecked());
					editor.commit();

					isPushOn = true;
					isPushSetToForget = checkBox.isChecked();

					C2DMessaging.register(UIActivity.this, configFeedParser.getParsedData().getPushMailId());
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					SharedPreferences sharedPrefs = getSharedPreferences("u360prefs", MODE_PRIVATE);
					Editor editor = sharedPrefs.edit();
					editor.putBoolean("isPushEnabled", false);
					editor.putBoolean("isPushSetToForget", checkBox.isChecked());
					editor.commit();

					isPushOn = false;
					isPushSetToForget = checkBox.isChecked();
				}
			});
	AlertDialog alert = builder.create();
	alert.setOnCancelListener(new OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}
	});
	return alert;
}

private void retreiveData() {
	// The parser's model is replaced by whatever is cached for its cache file name.
	configFeedParser.setModelData(Utils.readFromCache(ApplicationController.cacheDir,
			configFeedParser.getCacheFileName(), configFeedParser.getClass()));
	int modulesEnabled = 0;
	if (configFeedParser.getParsedData() != null) {
		for (com.talredex.Straxis.Config.Model.Module modules : configFeedParser.getParsedData().getModules()) {
			if (modules.isEnabled()) {
				modulesEnabled++;
			}
		}
	}

	// Download path: the dialog flag is set, the progress dialog is shown and the config feed URL
	// is fetched. The boolean argument is true exactly when no module is enabled, which includes
	// the no-data case.
	if (configFeedParser.getParsedData() == null || modulesEnabled == 0) {
		isFetchDataDialogShown = true;
		showDialog(DIALOG_FETCH_DATA);
		String configFeedURL = Utils.buildFeedUrl(this, R.string.configFeed);
		downloadTask = new DownloadOrRetreiveTask(this, "Config", null, configFeedURL, configFeedParser,
				modulesEnabled == 0 ? true : false, this);
		downloadTask.setCacheMode(false);
		downloadTask.execute();
		Log.d("BaseActivity", "server hit count " + counter);
	} else {
		// With usable cached data the callback runs right away, without a network request.
		onFeedRetrevied(HttpStatus.SC_OK);
	}
}

private ProgressDialog progressDialog;

@Override
public void onFeedRetrevied(int status) {
	// The first OK result builds the screen; later ones only close the progress dialog. Any other
	// status shows the no-data dialog.
	if (status == HttpStatus.SC_OK) {
		if (!isViewSet) {
			setData();
		} else {
			if (isFetchDataDialogShown) {
				dismissDialog(DIALOG_FETCH_DATA);
				isFetchDataDialogShown = false;
			}
		}
	} else {
		showDialog(DIALOG_NO_DATA);
	}
}

private boolean isFetchDataDialogShown = false;

private void setData() {
	// Icons must be registered before setView so the subclass view can look them up.
	menuIcons.clear();

	insertMenuIcon();
	SharedPreferences sharedPrefs = getSharedPreferences("u360prefs", MODE_PRIVATE);

	Editor editor = sharedPrefs.edit();
	editor.putBoolean("isPrimaryUI", ApplicationController.isInPrimaryUI());
	editor.commit();
	if (configFeedParser.getParsedData() != null) {
		// An empty module list returns here with isViewSet still false and the progress dialog
		// still showing, while the retry in setConfigData continues.
		boolean isConfigSet = setConfigData(configFeedParser.getParsedData());
		if (!isConfigSet)
			return;
	}

	isPushOn = sharedPrefs.getBoolean("isPushEnabled", false);

	isPushSetToForget = sharedPrefs.getBoolean("isPushSetToForget", false);

	// Registers again on each setData when the user has enabled push and the feed also enables it.
	if (isPushOn && configFeedParser.getParsedData().isPushEnabled() && configFeedParser.getParsedData() != null) {
		C2DMessaging.register(this, configFeedParser.getParsedData().getPushMailId());
	}
	Log.d("BaseActivity", "push mail " + configFeedParser.getParsedData().getPushMailId());

	NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	nm.cancel(66666);

	setView();
	// The prompt appears only when the user has neither enabled push nor asked to stop being
	// asked, and the feed supports push.
	if (!isPushSetToForget && !isPushOn && configFeedParser.getParsedData().isPushEnabled()) {
		pushAlertDialog = createPushAlertDialog();
		pushAlertDialog.show();
	}
	// Marked after setView so later OK callbacks skip rebuilding.
	isViewSet = true;
	if (isFetchDataDialogShown) {
		dismissDialog(DIALOG_FETCH_DATA);
		isFetchDataDialogShown = false;
	}

}

private Handler mHandler = new Handler();

/**
 * False until the first list-mode onContentChanged, so the stored adapter is reapplied only on
 * later content changes.
 */
private boolean mFinishedStart = false;

/**
 * Posted from onContentChanged so the list gets a chance to take focus once layout has settled.
 */
private Runnable mRequestFocus = new Runnable() {

	public void run() {
		if (mList != null) {
			mList.focusableViewAvailable(mList);
		}
	}
};

/**
 * Last adapter given to setListAdapter.
 */
protected ListAdapter mAdapter;

}
