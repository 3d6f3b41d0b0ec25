/*
 * Gives LocationAcquirer one callback for each way a location request can end.
 */
package com.talredex.Straxis.LocationAcquirer;

import android.location.Location;

/**
 * Told by LocationAcquirer how a request for the location ended.
 */
public interface LocationDialogListener {

	/**
	 * Receives the fix that ended the request.
	 */
	public void onSuccess(Location location);

	/** No fix came within the time limit, or the provider was off. */
	public void onError();

	/** The user cancelled the progress dialog. */
	public void onCancel();

	/** The location may not be used. */
	public void onLocationNotAllowed();
}
