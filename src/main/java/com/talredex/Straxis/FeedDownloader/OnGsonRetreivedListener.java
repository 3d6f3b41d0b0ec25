package com.talredex.Straxis.FeedDownloader;

/**
 * Told once when a JSON download of DownloadOrRetreiveTask has finished, with the model it read.
 */
public interface OnGsonRetreivedListener {

	/**
	 * @param model the model read from the feed or the cache; may be null on failure
	 * @param statusCode 200, or 502 when the network was down
	 */
	public void onGsonReceived(Object model, int statusCode);
}
