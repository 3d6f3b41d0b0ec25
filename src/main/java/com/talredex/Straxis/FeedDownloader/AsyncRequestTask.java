/*
 * Runs one HTTP request on the AsyncTask background thread and hands the outcome to an
 * OnDataReceivedListener from onPostExecute. doInBackground picks GET or POST by whether a form
 * body was given, records the status and error text in fields, and returns the body or null;
 * onPostExecute reads those fields to choose the callback.
 */
package com.talredex.Straxis.FeedDownloader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talredex.Straxis.ApplicationController.ApplicationController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request off the UI thread: a GET, or a POST of a form-encoded body. The session cookie
 * is kept in ApplicationController.cookieManager and sent back with later requests. The result
 * goes to the listener on the UI thread, with the task's id.
 */
public class AsyncRequestTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "AsyncRequestTask";

	private int id;
	private String url;
	private byte[] formBody;
	private OnDataReceivedListener listener;

	/**
	 * Stays -1 when no status was read; the catch resets it to -1 even if a status had arrived,
	 * e.g. a 200 whose body read then failed.
	 */
	private int statusCode = -1;
	private String errorMessage;

	/**
	 * POSTs formBody (application/x-www-form-urlencoded) to url.
	 */
	public AsyncRequestTask(Context context, int id, String url, byte[] formBody, OnDataReceivedListener listener) {
		this.id = id;
		this.url = url;
		this.formBody = formBody;
		this.listener = listener;
	}

	/**
	 * GETs url.
	 */
	public AsyncRequestTask(Context context, int id, String url, OnDataReceivedListener listener) {
		// A null form body is what makes doInBackground send a GET.
		this(context, id, url, null, listener);
	}

	/**
	 * @return the body, or null on failure (then statusCode and errorMessage say why)
	 */
	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Cookies go on before getOutputStream or getResponseCode sends the request, and are
			// stored as soon as the status is read, even for an error status.
			ApplicationController.cookieManager.setCookies(conn);
			if (formBody != null) {
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(formBody);
				os.close();
			}
			statusCode = conn.getResponseCode();
			ApplicationController.cookieManager.storeCookies(conn);
			// Any status other than 200, such as 204 or 404, is reported as an error with the
			// server's reason phrase.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				errorMessage = conn.getResponseMessage();
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return bos.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "Request " + id, e);
			statusCode = -1;
			errorMessage = e.toString();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String body) {
		if (listener == null) {
			return;
		}
		if (body == null) {
			listener.onDataReceiveError(id, statusCode, errorMessage);
		} else {
			listener.onDataReceived(id, body.trim());
		}
	}
}
