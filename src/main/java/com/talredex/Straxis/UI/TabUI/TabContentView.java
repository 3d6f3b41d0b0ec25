/*
 * Base for one tab's content. TabActivity drives it through the lifecycle hooks here and shows the
 * view given to setContentView. onCreate stores the context and sets isInitialized so that
 * TabActivity runs it only once, and onDestroy clears the flag. showDialog shows whatever
 * onCreateDialog returns, so a subclass that uses it must override onCreateDialog.
 */
package com.talredex.Straxis.UI.TabUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class TabContentView {

	private View view;
	private Context context;
	protected boolean isInitialized = false; // tells TabActivity whether onCreate has already run for this view
	
	/**
	 * A subclass that overrides this must call super; otherwise isInitialized stays false and
	 * TabActivity calls onCreate on every show.
	 */
	protected void onCreate(Context context, Bundle saveInstance) {
		this.context = context;
		isInitialized = true;
	} 

	protected void onPause() {
		//override if needed
	} 
	protected void onResume() {
		//override if needed
	} 

	protected void onStop() {
		//override if needed
	} 

	protected void onDestroy() {
		isInitialized = false;
	} 

	/**
	 * Should be called during onCreate, because TabActivity adds getContentView to its container
	 * right after onCreate and onResume.
	 */
	protected final void setContentView(View view){
		this.view = view;
	}

	protected final View getContentView(){
		return view;
	}

	protected final Context getContext() {
		return context;
	}

	protected Dialog onCreateDialog(int dialogID) {
		return null;
	}


	protected final void showDialog(int dialogID) {
		Dialog dialog = onCreateDialog(dialogID);
		dialog.show();
	}



}
