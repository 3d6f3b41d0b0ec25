/*
 * Lets the app's own HTTP requests and its WebView share one set of session cookies. A
 * java.net.CookieManager created with no store keeps cookies in memory only, and it accepts
 * cookies from every host. Call setCookies on a connection before connecting, so that the stored
 * cookies matching its URL go out as Cookie headers. Call storeCookies after the response has
 * arrived, so that its Set-Cookie headers are recorded. getCookies reads the same store back as
 * "name=value" strings for the WebView.
 */
package com.talredex.Straxis.Utils;

import android.util.Log;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the session cookies the servers set on the app's own requests, sends them back with later
 * requests, and hands them to the WebView's cookie store.
 */
public class CookieManager {

	private static final String TAG = "CookieManager";

	/**
	 * A null store means the default in-memory CookieStore, so cookies live only as long as this
	 * object.
	 */
	private java.net.CookieManager manager = new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL);

	/**
	 * Stores the cookies of a response; call after the response code has been read.
	 */
	public void storeCookies(URLConnection conn) {
		try {
			// put takes the Set-Cookie headers from the response. A URL that can't become a URI,
			// or any other failure, is only logged, and no cookie is kept.
			manager.put(conn.getURL().toURI(), conn.getHeaderFields());
		} catch (Exception e) {
			Log.e(TAG, "storeCookies", e);
		}
	}

	/**
	 * Adds the stored cookies that apply to the connection's URL; call before connecting.
	 */
	public void setCookies(URLConnection conn) {
		try {
			// The empty map stands for request headers that have no Cookie yet. The result holds a
			// "Cookie" entry only when some stored cookie matches the URI's host and path.
			Map<String, List<String>> headers = manager.get(conn.getURL().toURI(), new HashMap<String, List<String>>());
			List<String> values = headers.get("Cookie");
			if (values != null) {
				for (String value : values) {
					conn.addRequestProperty("Cookie", value);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "setCookies", e);
		}
	}

	/**
	 * The stored cookies for the page url and for the domain, each as "name=value".
	 *
	 * @return null when none are stored
	 */
	public List<String> getCookies(String url, String domain) {
		List<String> cookies = new ArrayList<String>();
		List<HttpCookie> found = new ArrayList<HttpCookie>();
		try {
			if (url != null) {
				found.addAll(manager.getCookieStore().get(URI.create(url)));
			}
			if (domain != null) {
				found.addAll(manager.getCookieStore().get(URI.create("http://" + domain + "/")));
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getCookies", e);
		}
		for (HttpCookie cookie : found) {
			String value = cookie.getName() + "=" + cookie.getValue();
			// One cookie can match both the page lookup and the domain lookup, so duplicate
			// "name=value" strings are skipped.
			if (!cookies.contains(value)) {
				cookies.add(value);
			}
		}
		// Callers get null rather than an empty list when nothing matched.
		return cookies.isEmpty() ? null : cookies;
	}
}
