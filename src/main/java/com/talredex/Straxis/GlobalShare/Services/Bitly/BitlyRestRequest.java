/*
 * Builds a shorten request with every query parameter URL-encoded, reads the JSON answer line by
 * line, and returns data.url. Null covers an HTTP status other than 200, a JSON status_code other
 * than 200, and a missing or empty url; I/O and JSON parse failures are thrown instead.
 */
package com.talredex.Straxis.GlobalShare.Services.Bitly;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Shortens a URL through the bit.ly v3 REST API ("shorten" with the account's login and API key).
 */
public class BitlyRestRequest {
	private static final String SHORTEN_URL = "http://api.bitly.com/v3/shorten";

	private String login;
	private String apiKey;

	public BitlyRestRequest(String login, String apiKey) {
		this.login = login;
		this.apiKey = apiKey;
	}

	/**
	 * @return the short URL, or null when bit.ly answers with an error status
	 * @throws Exception when the request cannot be made or the answer cannot be read
	 */
	public String getShortUrl(String longUrl) throws Exception {
		String request = SHORTEN_URL + "?login=" + URLEncoder.encode(login, "UTF-8")
				+ "&apiKey=" + URLEncoder.encode(apiKey, "UTF-8")
				+ "&longUrl=" + URLEncoder.encode(longUrl, "UTF-8")
				+ "&format=json";

		HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
		try {
			// Fifteen seconds to connect and fifteen to read; going over throws out of the method.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			StringBuilder body = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null)
					body.append(line);
			} finally {
				reader.close();
			}

			// {"status_code": 200, "status_txt": "OK", "data": {"url": "http://bit.ly/..", ...}}
			JSONObject answer = new JSONObject(body.toString());
			// The JSON carries its own status besides the HTTP one; a missing status_code reads as
			// 0 and gives null.
			if (answer.optInt("status_code") != HttpURLConnection.HTTP_OK)
				return null;
			JSONObject data = answer.optJSONObject("data");
			if (data == null)
				return null;
			String shortUrl = data.optString("url", null);
			return (shortUrl == null || shortUrl.length() == 0) ? null : shortUrl;
		} finally {
			connection.disconnect();
		}
	}
}
