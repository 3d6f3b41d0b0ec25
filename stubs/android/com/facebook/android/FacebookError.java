/*
 * Stand-in for FacebookError of the retired Facebook Android SDK (com.facebook.android, before
 * 4.0): Facebook answered a request with an error.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The SDK's class also takes an error type and code and offers getters for them; only the
	 * message is kept here.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
