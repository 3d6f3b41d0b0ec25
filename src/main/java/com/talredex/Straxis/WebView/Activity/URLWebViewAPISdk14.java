/*
 * Makes the back button step back through page history before closing.
 */
package com.talredex.Straxis.WebView.Activity;

import android.view.View;

public class URLWebViewAPISdk14 extends URLWebViewAPISdk8
{
	@Override
	    protected void onBackButtonPressed(View view) 
	    {
			goBack();
	    }
}
