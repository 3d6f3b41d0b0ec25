/*
 * Stand-in for DialogError of the retired Facebook Android SDK (com.facebook.android, before 4.0):
 * a Facebook web dialog could not be shown or loaded.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String failingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}

	/**
	 * The library's class has getErrorCode() and getFailingUrl(); here the two values can be read
	 * only through toString.
	 */
	@Override
	public String toString() {
		return super.toString() + " (code " + errorCode + ", " + failingUrl + ")";
	}
}
