/*
 * Builds a list of TwitterAccount objects from SAX callbacks. Each TWITTER start tag, matched in
 * any case, creates an account and appends it to the list at once. The ACCOUNT, CREATEDON and FEED
 * end tags that follow fill that account from their trimmed text. characters collects text into a
 * buffer that endElement reads and clears, and getFeed returns the list built so far.
 */
package com.talredex.Straxis.Twitter.Parser;

import android.util.Log;

import com.talredex.Straxis.Twitter.Model.TwitterAccount;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TwitterAccountFeedParser extends DefaultHandler {

	private List<TwitterAccount> list = new ArrayList<TwitterAccount>();
	private StringBuffer nodeData = new StringBuffer();
	private TwitterAccount account;

	public List<TwitterAccount> getFeed() {
		return list;
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		try {

			// The list starts empty, so a document that doesn't parse reads as one without accounts.
			if (list == null) {
				list = new ArrayList<TwitterAccount>();
			}

			if (localName.equalsIgnoreCase("TWITTER")) {
				account = new TwitterAccount();
				list.add(account);
			}

		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					" :rasied in startElement()..." + e.toString());

		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		try {
			// The buffer holds all text since the last end tag, so a parent element's text
			// includes only what follows its last child.
			String localData = nodeData.toString().trim();

			if (localName.equalsIgnoreCase("ACCOUNT")) {
				account.setAccount(localData);
			} else if (localName.equalsIgnoreCase("CREATEDON")) {
				account.setCreatedOn(localData);
			} else if (localName.equalsIgnoreCase("FEED")) {
				account.setFeedURL(localData);
			}
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					" :rasied in endElement()..." + e.toString());
		}
	}

	/**
	 * SAX may split one element's text over several calls, so each piece is appended.
	 */
	public void characters(char buf[], int offset, int len) {
		try {
			nodeData.append(buf, offset, len);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					" :raised in characters()..." + e.toString());
		}
	}
}
