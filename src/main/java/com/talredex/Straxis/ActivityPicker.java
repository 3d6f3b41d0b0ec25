/*
 * Maps numeric unit ids to the Activity class or system Intent that opens each unit. pickActivity
 * handles dialing and SMS itself. For every other id it asks getModuleClass for a class, then
 * fills the Intent with the ModuleID, Url, Title and Param extras. getModuleClass picks a built-in
 * default class for each id, sometimes chosen by a string resource or the controller's
 * accessibility state. It passes that class and the same Intent to the ApplicationController's
 * getCustomClasses and returns the result. isModuleAccessible separately checks ids against a
 * fixed list while the static accessibility flag is set.
 */
package com.talredex.Straxis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talredex.Straxis.Admissions.Activity.AdmissionsLanding;
import com.talredex.Straxis.Alumni.Activity.AlumniLanding;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Blog.Activity.Blog;
import com.talredex.Straxis.Bulletins.Activity.Bulletins;
import com.talredex.Straxis.Calendar.Activity.CalendarList;
import com.talredex.Straxis.Calendar.Activity.CalendarTodayView;
import com.talredex.Straxis.CampusTour.Activity.CampusTour;
import com.talredex.Straxis.Checklist.Activity.CheckList;
import com.talredex.Straxis.Contact.Activity.ContactForm;
import com.talredex.Straxis.Course.Activity.CourseList;
import com.talredex.Straxis.Directory.Activity.Directory;
import com.talredex.Straxis.Directory.Activity.DirectoryLogin;
import com.talredex.Straxis.Discussion.Activity.DiscussionLogin;
import com.talredex.Straxis.Emergency.Activity.EmergencyLanding;
import com.talredex.Straxis.FaithService.Activity.FaithServiceLanding;
import com.talredex.Straxis.Groups.Activity.GroupLogin;
import com.talredex.Straxis.Info.Activity.Info;
import com.talredex.Straxis.Library.Activity.LibraryLanding;
import com.talredex.Straxis.Links.Activity.Links;
import com.talredex.Straxis.Polls.Activity.QuestionsWindow;
import com.talredex.Straxis.Radio.Activity.RadioActivity;
import com.talredex.Straxis.Reference.References;
import com.talredex.Straxis.Settings.Activity.SettingActivity;
import com.talredex.Straxis.SubModuleConfig.Activity.SubModuleGeneric;
import com.talredex.Straxis.Twitter.Activity.TwitterMain;
import com.talredex.Straxis.Weather.Activity.Weather;
import com.talredex.Straxis.WebView.Activity.StaticWebView;
import com.talredex.Straxis.WebView.Activity.URLWebView;
import com.talredex.Straxis.XAthletics.Activity.Athletics;
import com.talredex.Straxis.XAthletics.Nuo.Activity.AthleticsLanding;
import com.talredex.Straxis.XCampusMap.Activity.CampusMap;
import com.talredex.Straxis.XCampusNews.Activity.Campusnews;
import com.talredex.Straxis.XMultimedia.Activity.ImageGrid;
import com.talredex.Straxis.XMultimedia.Activity.Multimedia;
import com.talredex.Straxis.XMultimedia.Activity.VideoList;

/**
 * <p>
 *  This class takes a moduleId as input and delivers an intent that will launch that unit.
 *   It knows about ALL the units in Straxis
 * </p>
 * <br/>
 *
 */
public final class ActivityPicker
{

	private static final String TAG = "ActivityPicker";

	/**
	 * Sentinel for fromModuleID in pickActivity: when it is passed, the ModuleID extra carries the
	 * target id instead of the caller's id.
	 */
	public static final int NOT_VALID = 9999;
	public static final int CAMPUS_NEWS = 1;
	public static final int ATHLETICS = 2;
	public static final int CALENDAR = 3;
	public static final int DISCUSSION = 4;
	public static final int GROUPS = 5;
	public static final int CHECKLIST = 6;
	public static final int CAMPUS_MAP = 7;
	public static final int TWITTER = 8;
	public static final int POLL = 9;
	public static final int MULTIMEDIA = 10;
	public static final int COURSES = 11;
	public static final int BULLETIN = 12;
	public static final int CHAT = 13;
	public static final int WEATHER = 14;
	public static final int DIRECTORY = 15;
	public static final int LINKS = 16;
	public static final int REFERENCES = 17;
	public static final int SETTINGS = 18;
	public static final int TOUR = 19;
	public static final int ALUMNI = 20;
	public static final int RADIO = 21;
	public static final int ADMISSIONS = 22;
	public static final int LIBRARY = 23;
	public static final int CUSTOMMODULE = 24;
	public static final int EMERGENCY = 26;
	public static final int BLOG = 30;
	public static final int FAITHSERVICE = 35;

	/**
	 * These larger ids share the same switch as the small ones above. PHONE and SMS are handled in
	 * pickActivity before any class lookup. CUSTOM and CHANT_ACCESSIBILITY have no case of their
	 * own, so getModuleClass sends them to its default branch.
	 */
	public static final int URL_DISPLAY = 1001;
	public static final int STATIC_PAGE = 1003;
	public static final int CONTACT = 1008;
	public static final int INFO = 1007;
	public static final int FLICKR = 1005;
	public static final int YOUTUBE = 1006;
	public static final int PHONE = 2002;
	public static final int SMS = 2003;
	public static final int CUSTOM = 2001;
	public static final int SUB_MODULE_CONFIG = 2000;
	public static final int CHANT_ACCESSIBILITY = 6222;
	/**
	 * Ids refused by isModuleAccessible while accessibility is on. By the constants above they are
	 * CAMPUS_MAP, TOUR, CUSTOMMODULE, POLL, MULTIMEDIA, CHAT, GROUPS and DISCUSSION; their order
	 * does not matter because the check is a linear scan.
	 */
	private static int[] disabledIds = { 7, 19, 24, 9, 10, 13, 5, 4 };

	/**
	 * Private constructor, since the class offers only static members.
	 */
	private ActivityPicker()
	{
	};

	/**
	 * This function delivers an intent to launch the given unit. It does this
	 * by preparing the requirements of the desired unit and setting up all of
	 * the extras correctly
	 * 
	 * @param context
	 *            current context
	 * @param toModuleID
	 *            the id of the moduled to start
	 * @param fromModuleID
	 *            the id of the module from which this activity is launched
	 * @param url
	 *            the url to data of unit to launch
	 * @param title
	 *            the title of unit to launch
	 * @param data
	 *            any data that the unit needs on launch
	 * @return the intent to launch the unit
	 */

	public static Intent pickActivity(Context context, int toModuleID, int fromModuleID, String url, String title, String data)
	{
		Intent i = null;
		// PHONE and SMS never go through getModuleClass, and url becomes the Intent's data URI
		// rather than an extra; title and data are ignored for these two.
		if (toModuleID == ActivityPicker.PHONE)
		{
			i = new Intent(Intent.ACTION_DIAL);
			i.setData(Uri.parse(url));
		} else if (toModuleID == ActivityPicker.SMS)
		{
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
		} else
		{
			// The empty Intent is created before the lookup because getModuleClass forwards it to
			// the controller.
			i = new Intent();
			Class<? extends Activity> moduleClass = getModuleClass(context, toModuleID, i);
			if (moduleClass != null)
			{
				// setClass binds the Intent to the chosen Activity. For the ModuleID extra below,
				// opening CALENDAR (3) from CAMPUS_NEWS (1) stores 1, while opening it with
				// fromModuleID NOT_VALID stores 3.
				i.setClass(context, moduleClass);
				// the unit opening the other unit is passed as a parameter
				// so that the new unit will know how to navigate back
				if (fromModuleID != ActivityPicker.NOT_VALID)
					i.putExtra("ModuleID", fromModuleID);
				else
					i.putExtra("ModuleID", toModuleID);
				// A null url, title or data is skipped rather than stored, so the receiving unit
				// finds that extra absent.
				if (url != null)
					i.putExtra("Url", url);
				if (title != null)
					i.putExtra("Title", title);
				if (data != null)
					i.putExtra("Param", data);
			} else
			{
				// Reached for CHAT, which maps to no class, and whenever the controller returns
				// null; callers get a null Intent and must check it before starting it.
				Log.e(TAG, "Invalid ModuleID Passed/Module not yet implemented..");
				i = null;
			}
		}
		return i;
	}

	/**
	 * Returns the class for an id and never edits the Intent here; the Intent is only forwarded to
	 * getCustomClasses. The context's application object must be an ApplicationController,
	 * otherwise the cast throws ClassCastException.
	 */
	public static Class<? extends Activity> getModuleClass(Context context, int toModuleID, Intent i)
	{
		Class<? extends Activity> moduleClass = null;
		ApplicationController controller = (ApplicationController) context.getApplicationContext();

		switch (toModuleID)
		{
			case URL_DISPLAY:
				moduleClass = controller.getCustomClasses(URL_DISPLAY, URLWebView.class, i);
				break;
			case STATIC_PAGE:
				moduleClass = controller.getCustomClasses(STATIC_PAGE, StaticWebView.class, i);
				break;
			case CAMPUS_NEWS:
				moduleClass = controller.getCustomClasses(CAMPUS_NEWS, Campusnews.class, i);
				break;
			case ATHLETICS:
				// Case-sensitive check: only exactly "true" selects AthleticsLanding, whereas the
				// DIRECTORY case below ignores case.
				if (context.getString(R.string.useEnhanceAthletics).equals("true"))
					moduleClass = controller.getCustomClasses(ATHLETICS, AthleticsLanding.class, i);
				else
					moduleClass = controller.getCustomClasses(ATHLETICS, Athletics.class, i);
				break;
			case CALENDAR:
				// With accessibility off the list view is the default; with it on, the today view
				// is.
				if (!controller.isAccessibilityEnabled())
					moduleClass = controller.getCustomClasses(CALENDAR, CalendarList.class, i);
				else
					moduleClass = controller.getCustomClasses(CALENDAR, CalendarTodayView.class, i);
				break;
			case DISCUSSION:
				moduleClass = controller.getCustomClasses(DISCUSSION, DiscussionLogin.class, i);
				break;
			case GROUPS:
				moduleClass = controller.getCustomClasses(GROUPS, GroupLogin.class, i);
				break;
			case CHECKLIST:
				moduleClass = controller.getCustomClasses(CHECKLIST, CheckList.class, i);
				break;
			case CAMPUS_MAP:
				moduleClass = controller.getCustomClasses(CAMPUS_MAP, CampusMap.class, i);
				break;
			case TWITTER:
				moduleClass = controller.getCustomClasses(TWITTER, TwitterMain.class, i);
				break;
			case POLL:
				moduleClass = controller.getCustomClasses(POLL, QuestionsWindow.class, i);
				break;
			case MULTIMEDIA:
				moduleClass = controller.getCustomClasses(MULTIMEDIA, Multimedia.class, i);
				break;
			case FLICKR:
				moduleClass = controller.getCustomClasses(FLICKR, ImageGrid.class, i);
				break;
			case YOUTUBE:
				moduleClass = controller.getCustomClasses(YOUTUBE, VideoList.class, i);
				break;
			case COURSES:
				moduleClass = controller.getCustomClasses(COURSES, CourseList.class, i);
				break;
			case BULLETIN:
				moduleClass = controller.getCustomClasses(BULLETIN, Bulletins.class, i);
				break;
			case CHAT:
				// chat has no activity
				moduleClass = null;
				break;
			case WEATHER:
				moduleClass = controller.getCustomClasses(WEATHER, Weather.class, i);
				break;
			case DIRECTORY:
				// go with username and password login only if
				// REQUIRE_DIRECTORY_LOGIN is true
				if (context.getString(R.string.requireDirectoryLogin).equalsIgnoreCase("true"))
					moduleClass = controller.getCustomClasses(DIRECTORY, DirectoryLogin.class, i);
				else
					moduleClass = controller.getCustomClasses(DIRECTORY, Directory.class, i);
				break;
			case LINKS:
				moduleClass = controller.getCustomClasses(LINKS, Links.class, i);
				break;
			case REFERENCES:
				moduleClass = controller.getCustomClasses(REFERENCES, References.class, i);
				break;
			case SETTINGS:
				moduleClass = controller.getCustomClasses(SETTINGS, SettingActivity.class, i);
				break;
			case TOUR:
				moduleClass = controller.getCustomClasses(TOUR, CampusTour.class, i);
				break;
			case ALUMNI:
				moduleClass = controller.getCustomClasses(ALUMNI, AlumniLanding.class, i);
				break;
			case RADIO:
				moduleClass = controller.getCustomClasses(RADIO, RadioActivity.class, i);
				break;
			case ADMISSIONS:
				moduleClass = controller.getCustomClasses(ADMISSIONS, AdmissionsLanding.class, i);
				break;
			case LIBRARY:
				moduleClass = controller.getCustomClasses(LIBRARY, LibraryLanding.class, i);
				break;
			case EMERGENCY:
				moduleClass = controller.getCustomClasses(EMERGENCY, EmergencyLanding.class, i);
				break;
			case CONTACT:
				moduleClass = controller.getCustomClasses(CONTACT, ContactForm.class, i);
				break;
			case INFO:
				moduleClass = controller.getCustomClasses(INFO, Info.class, i);
				break;
			case SUB_MODULE_CONFIG:
				moduleClass = controller.getCustomClasses(SUB_MODULE_CONFIG, SubModuleGeneric.class, i);
				break;
			case BLOG:
				moduleClass = controller.getCustomClasses(BLOG, Blog.class, i);
				break;
			case FAITHSERVICE:
				moduleClass = controller.getCustomClasses(FAITHSERVICE, FaithServiceLanding.class, i);
				break;
			default:
				// Every id without its own case, such as CUSTOMMODULE (24), CUSTOM (2001) or an
				// unknown number, is offered to the controller with SubModuleGeneric as the
				// default class.
				moduleClass = controller.getCustomClasses(toModuleID, SubModuleGeneric.class, i);
		}
		return moduleClass;
	}

	/**
	 * Returns false only while ApplicationController.isAccessible is true and the id is in
	 * disabledIds; with the flag off every id, even NOT_VALID, counts as accessible. Example: id 7
	 * gives false in accessible mode and true otherwise.
	 */
	public static boolean isModuleAccessible(int moduleId)
	{
		if (ApplicationController.isAccessible)
		{
			for (int i = 0; i < disabledIds.length; i++)
			{
				if (disabledIds[i] == moduleId)
					return false;
			}

		}
		return true;
	}

}
