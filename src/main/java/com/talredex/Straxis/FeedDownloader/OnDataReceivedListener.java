package com.talredex.Straxis.FeedDownloader;

/**
 * Told on the UI thread when an AsyncRequestTask has finished.
 */
public interface OnDataReceivedListener {

	/**
	 * @param requestId the id given to the task
	 * @param body the response body, trimmed
	 */
	public void onDataReceived(int requestId, String body);

	/**
	 * @param requestId the id given to the task
	 * @param errorCode the HTTP status, or -1 when no response was read
	 * @param msg what went wrong
	 */
	public void onDataReceiveError(int requestId, int errorCode, String msg);
}
