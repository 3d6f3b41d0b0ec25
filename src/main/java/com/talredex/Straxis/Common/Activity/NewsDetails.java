/*
 * Forwards the incoming intent, extras included, to NewsDetailsTextView when the application
 * controller reports accessibility as enabled, and otherwise to NewsDetailsWebView. It then
 * finishes, so it does not stay on the back stack.
 */
package com.talredex.Straxis.Common.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.talredex.Straxis.ApplicationController.ApplicationController;

public class NewsDetails extends BaseActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ApplicationController appCtrl = (ApplicationController)getApplication();
		boolean isAccessibilityEnabled = appCtrl.isAccessibilityEnabled() ;
		if(isAccessibilityEnabled){
		final Intent  out = getIntent();
		out.setClass(this,
		NewsDetailsTextView.class);
		startActivityForResult(out, 0);
		finish();
		}
		else
		{
			final Intent  out = getIntent();
			out.setClass(this,
			NewsDetailsWebView.class);
			startActivityForResult(out, 0);
			finish();
		}
	}

}
