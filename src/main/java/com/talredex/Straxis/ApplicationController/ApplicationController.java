package com.talredex.Straxis.ApplicationController;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.CookieManager;

/**
 * 
 * This class helps us to access functionality which can be accessible across the application.
 * This class is derived from Application class. Any things which needs to be persistent across the application should
 * go here.
 *
 */
public class ApplicationController extends Application 
{
	/** Whether screen is of considerable high resolution **/
	public static boolean isHighResolution = false;
	
	/** Whether screen is of considerable low resolution **/
	public static boolean isLowResolution = false;
	
	/**
	 * Set in onCreate when width divided by height is below 0.59, i.e. a tall, narrow portrait
	 * screen; for example 480x854 gives about 0.56.
	 */
	public static boolean isWide = false;
	
	public static float density  = 1.0f;
	
	/**
	 * Raw pixel sizes of the default display, read once in onCreate; they stay 0 until the
	 * application is created.
	 */
	public static int screenHeight = 0;
	public static int screenWidth = 0;
	public static float screenRatio = 0;
	
	public static boolean isAccessible = false;
	
	/** Cache directory of the application **/
	public static String cacheDir = "";

	/** Persist authentication cookie across Application **/
	public static CookieManager cookieManager = new CookieManager();
	
	/**
	 * Static, so a single flag is shared by every caller and lasts as long as the process does.
	 */
	private static boolean isInPrimaryUI;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// Initialize the cache directory
		cacheDir = getCacheDir().getAbsolutePath();
		WindowManager wm= (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Only the height is checked. A height of 400 to 480 inclusive sets neither flag, and
		// because the flags are never cleared, a later true value stays true.
		if(metrics.heightPixels > 480)
		{
			isHighResolution = true;
		}
		else if(metrics.heightPixels < 400)
		{
			isLowResolution = true;
		}
		
		density = metrics.density;
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		// The float casts avoid integer division; without them a 480x800 portrait screen would
		// give 0 instead of 0.6.
		screenRatio = (float)screenWidth / (float) screenHeight;
		if(((float)screenWidth / (float) screenHeight) < 0.59f)
		{
			isWide = true;
		}
		// The return value is ignored; the call only fills the static isAccessible field.
		isAccessibilityEnabled();
	}
	
	/**
	 * Domain for which authentication is to be done
	 * 
	 * @return {@link String}
	 */
	public String getAuthenicationDomain()
	{
		return "authdomain.example";
	}
	
	/**
	 * 
	 * @param uiChoice / The UI set by the user in settings
	 * @return {@link Class}
	 */
	public Class<? extends Activity> getUIClass(String uiChoice)
	{
		// Always returns null here, so callers must handle a null class unless a subclass
		// overrides this.
		return null;
	}
	
	/**
	 * 
	 * @param uiChoice / The UI type
	 * @param defaultUIClass / Core (default) class
	 * @return {@link Class}
	 */
	public final Class<? extends Activity> getCustomClasses(String uiChoice, Class<? extends Activity> defaultUIClass)
	{
		// A moduleId of -1 and a null intent mean "no module" and "no intent" for the
		// four-argument overload.
		return getCustomClasses(uiChoice, -1, null, defaultUIClass);
	}
	
	/**
	 * 
	 * @param moduleId /The module's unique identification number
	 * @param defaultDetailClass / Core (default) class
	 * @return {@link Class}
	 */
	public final Class<? extends Activity> getCustomClasses(int moduleId, Class<? extends Activity> defaultDetailClass)
	{
		return getCustomClasses(null, moduleId, null, defaultDetailClass);
	}
	
	/**
	 * 
	 * @param uiChoice / The UI type
	 * @param defaultUIClass / Core (default) class
	 * @param data / The intent object
	 * @return {@link Class}
	 */
	public final Class<? extends Activity> getCustomClasses(String uiChoice,
			Class<? extends Activity> defaultUIClass,Intent data)
	{
		return getCustomClasses(uiChoice, -1, data, defaultUIClass);
	}
	
	/**
	 * 
	 * @param moduleId /The module's unique identification number
	 * @param defaultDetailClass / Core (default) class
	 * @param data / The intent object
	 * @return {@link Class}
	 */
	public final Class<? extends Activity> getCustomClasses(int moduleId,
			Class<? extends Activity> defaultDetailClass,Intent data)
	{
		return getCustomClasses(null, moduleId, data, defaultDetailClass);
	}
	
	/**
	 * Returns the class to use; subclasses may override to supply a custom class.
	 * 
	 * @param uiChoice / The UI type
	 * @param moduleId /The module's unique identification number
	 * @param data / The intent object
	 * @param defaultDetailClass / Core (default) class
	 * @return {@link Class}
	 */
	public Class<? extends Activity> getCustomClasses(String uiChoice,int moduleId, Intent data,Class<? extends Activity> defaultDetailClass)
	{
		
		// The base implementation ignores every argument except the default class, which is
		// returned unchanged.
		return defaultDetailClass;
	}
	
	public static void togglePrimaryUI()
	{
		isInPrimaryUI = !isInPrimaryUI;
		
	}
	
	public static boolean isInPrimaryUI()
	{
		
		return isInPrimaryUI;
	}
	
	public static void setInPrimaryUI(boolean newValue)
	{
		isInPrimaryUI = newValue;
	}
	
	/** Whether to display the halftone drawables or not 
	 * 
	 * @params{@link String} uiString The UI set by the user in settings
	 * @return {@link String} The visibility of elements in view
	 * **/
	public String getHalfToneVisibility(String uiString)
	{
		// uiString must not be null, or equals throws NullPointerException; matching is
		// case-sensitive.
		if(uiString.equals("coverflow") || uiString.equals("list1"))
		{
			return "VISIBLE";
		}
		
		return "GONE";
	}
	
	/** Whether to display the shine drawables or not 
	 * 
	 * @params{@link String} uiString The UI set by the user in settings
	 * @return {@link String} The visibility of elements in view
	 * **/
	public String getShineVisibility(String uiString)
	{
		// This is always the opposite of getHalfToneVisibility for the same input.
		if(uiString.equals("coverflow") || uiString.equals("list1"))
		{
			return "GONE";
		}
		
		return "VISIBLE";
	}
	
	public int getBottomBarLayout(String uiChoice)
	{
		if(uiChoice.equals("coverflow") || uiChoice.equals("list1"))
		{
			return R.layout.ui_bottombar;
		}
		
		return R.layout.ui_bottombar_wheel;
	}

	
	/**
	 * 
	 * Verifies if accessibility setting is set on.
	 * 
	 * @return {@link boolean}
	 */
	public boolean isAccessibilityEnabled()
	{
		try
		{
			// Throws SettingNotFoundException when the setting is absent, which is treated as
			// disabled below.
			int isEnabled=Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);

			// Any value other than 1 counts as disabled.
			if(isEnabled==1)
			{
				isAccessible = true;
			}
			else
			{
				isAccessible = false;
			}
		}
		catch (Settings.SettingNotFoundException e)
		{
			isAccessible = false;
		}
		
		return isAccessible;
	}
	
}
