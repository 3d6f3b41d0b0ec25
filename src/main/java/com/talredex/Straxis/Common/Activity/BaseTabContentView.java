/*
 * Supplies tab content views with two stock alert dialogs picked by id: one for when no data came
 * back and one for when the network failed. The buttons act on the Activity hosting the view. The
 * no-data OK button defers to an overridable hook.
 */
package com.talredex.Straxis.Common.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.TabUI.TabContentView;

/**
 * The base class for tab content views with default dialog actions
 *
 */
public class BaseTabContentView extends TabContentView 
{

	////////////////////////////////////////////////////////////////////
	//
	//
	//						Fields and constants
	//
	//
	////////////////////////////////////////////////////////////////////
	protected final static int DIALOG_NO_DATA = 0;
	protected final static int DIALOG_NO_NET = 1;

	////////////////////////////////////////////////////////////////////
	//
	//
	//							METHODS
	//
	//
	////////////////////////////////////////////////////////////////////
	
	protected Dialog onCreateDialog(int id)
	{
		// Stays null for any id other than DIALOG_NO_DATA and DIALOG_NO_NET, and that null is what
		// gets returned.
		AlertDialog alert = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		switch (id) 
		{
		case DIALOG_NO_DATA:
			
			// Not cancelable, so Back cannot dismiss it and the user has to pick OK or Cancel.
			builder.setCancelable(false);
			builder.setMessage(getContext().getString(R.string.noDataMessage))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					onNoDataDialogOKClicked();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
				// The view's context is cast to Activity, so this view must be built with an
				// Activity context or the click throws ClassCastException.
				public void onClick(DialogInterface dialog, int id) 
				{
					((Activity) getContext()).finish();
				}
			});
			alert = builder.create();
		break;

		case DIALOG_NO_NET:
			
			builder.setMessage(getContext().getString(R.string.noNetworkErrorMessage))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					((Activity) getContext()).finish();
				}
			});
			alert = builder.create();
		break;

		default:
		break;
		}	
		
		return alert;
	}
	
	/**
	 * Empty by default, so OK on the no-data dialog just closes it unless a subclass overrides
	 * this.
	 */
	protected void onNoDataDialogOKClicked()
	{
		
	}
}
