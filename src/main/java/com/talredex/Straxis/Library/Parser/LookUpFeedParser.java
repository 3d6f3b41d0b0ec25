/*
 * Collects Record.Detail entries from a lookup feed through SAX callbacks. A detail element starts
 * a new entry, and the trimmed text of the name and value elements that follow fills the latest
 * entry. A name element with a multiline attribute sets the entry's multiline flag, true only for
 * "yes" in any case; without the attribute the flag is left unchanged. Errors in any callback are
 * logged and the parse continues.
 */
package com.talredex.Straxis.Library.Parser;

import android.util.Log;

import com.talredex.Straxis.Library.Model.Record;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LookUpFeedParser extends DefaultHandler {

	private final static String TAG = "LookUpFeedParser";
	private List<Record.Detail> details;
	private Record.Detail detail;
	private StringBuffer nodeData;

	public LookUpFeedParser() {
		nodeData = new StringBuffer();
		details = new ArrayList<Record.Detail>();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			if (localName.equalsIgnoreCase("detail")) {
				detail = new Record.Detail();
				details.add(detail);
			}
			if (localName.equalsIgnoreCase("name")
					&& attributes.getValue("multiline") != null) {
				detail.setMultiLine(attributes.getValue("multiline")
						.equalsIgnoreCase("yes") ? true : false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :raised in startElement()..." + e.toString());
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			// Text is buffered across characters calls, which may split one element's text, and
			// read once at the end tag.
			String localData = nodeData.toString().trim();

			if (localName.equalsIgnoreCase("name")) {
				detail.setName(localData);
			} else if (localName.equalsIgnoreCase("value")) {
				detail.setValue(localData);
			}

			nodeData.setLength(0);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :raised in endElement()..." + e.toString());
		}

	}

	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :raised in characters()..." + e.toString());
		}
	}

	public List<Record.Detail> getData() {
		return details;
	}

}
