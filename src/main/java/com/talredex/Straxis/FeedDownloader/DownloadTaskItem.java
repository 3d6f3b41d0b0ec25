/*
 * Holds one request's settings for DownloadOrRetreiveTask: the Context for cache and preferences,
 * a module name that keys the last-update time, an optional file name, the URL, a SAX handler, a
 * force flag, and optional name-value pairs with an HTTP method. runTask reads these fields and
 * may clear the force flag.
 */
package com.talredex.Straxis.FeedDownloader;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.xml.sax.helpers.DefaultHandler;

public class DownloadTaskItem{
	
	private Context context;
	private String moduleName;
	private String feedName;
	private String strFeedURL;
	private DefaultHandler parser;
	private boolean isForceUpdate;
	private ArrayList<NameValuePair> nameValuePairs;
	/**
	 * The six-argument constructor keeps this GET default and leaves nameValuePairs null.
	 */
	private String httpMethod = "GET";
	
	public DownloadTaskItem(Context context, String moduleName, String feedName, String strFeedURL, DefaultHandler parser, boolean isForceUpdate){
		setContext(context);
		setModuleName(moduleName);
		setStrFeedURL(strFeedURL);
		setParser(parser);
		setFeedName(feedName);
		setForceUpdate(isForceUpdate);
	}

	public DownloadTaskItem(Context context, String moduleName, String feedName, String strFeedURL, DefaultHandler parser, boolean isForceUpdate, ArrayList<NameValuePair> nameValuePairs, String httpMethod){
		setContext(context);
		setModuleName(moduleName);
		setStrFeedURL(strFeedURL);
		setParser(parser);
		setFeedName(feedName);
		setForceUpdate(isForceUpdate);
		setNameValuePairs(nameValuePairs);
		setHttpMethod(httpMethod);
	}

	
	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModuleName() {
		return moduleName;
	}

	/**
	 * A null name makes the cache file name derive from the URL.
	 */
	public void setFeedName(String feedName) {
		this.feedName = feedName;
	}

	public String getFeedName() {
		return feedName;
	}

	public void setStrFeedURL(String strFeedURL) {
		this.strFeedURL = strFeedURL;
	}

	public String getStrFeedURL() {
		return strFeedURL;
	}

	public void setParser(DefaultHandler parser) {
		this.parser = parser;
	}

	public DefaultHandler getParser() {
		return parser;
	}

	/**
	 * runTask sets this to false when the connection status is 3.
	 */
	public void setForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	public boolean isForceUpdate() {
		return isForceUpdate;
	}

	public void setNameValuePairs(ArrayList<NameValuePair> nameValuePairs) {
		this.nameValuePairs = nameValuePairs;
	}

	public ArrayList<NameValuePair> getNameValuePairs() {
		return nameValuePairs;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

}
