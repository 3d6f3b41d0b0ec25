package com.talredex.Straxis.FeedDownloader;

/**
 * Told once when a DownloadOrRetreiveTask has finished all its items, on the thread that called
 * execute().
 */
public interface OnFeedRetreivedListener {

	/**
	 * @param statusCode 200 when the feed was fetched or loaded, 502 when the network was down
	 */
	public void onFeedRetrevied(int statusCode);
}
