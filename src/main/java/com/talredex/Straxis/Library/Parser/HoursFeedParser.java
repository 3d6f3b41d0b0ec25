/*
 * Builds a list of Hour entries from an opening-hours XML feed through SAX callbacks. Each hours
 * element starts a new Hour titled from its title attribute, and each line element is attached to
 * the most recent Hour. The trimmed text of days and times elements is stored on the current line.
 * Exceptions in each callback are caught and logged, so the parse continues past bad input.
 */
package com.talredex.Straxis.Library.Parser;

import android.util.Log;

import com.talredex.Straxis.Library.Model.Hour;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HoursFeedParser extends DefaultHandler {

	private final static String TAG = "HoursFeedParser";
	private List<Hour> hours;
	private Hour hour;
	private Hour.Line line;
	private StringBuffer nodeData;

	public HoursFeedParser() {
		hours = new ArrayList<Hour>();
		nodeData = new StringBuffer();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		try {
			if (localName.equalsIgnoreCase("hours")) {
				hour = new Hour();
				hour.setTitle(atts.getValue("title"));
				hours.add(hour);
			} else if (localName.equalsIgnoreCase("line")) {
				line = new Hour.Line();
				hour.addLine(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :rasied in startElement()..." + e.toString());
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		try {

			// Text gathered since the last end tag, trimmed so indentation whitespace is dropped.
			String localData = nodeData.toString().trim();

			if (localName.equalsIgnoreCase("days")) {
				line.setDays(localData);
			} else if (localName.equalsIgnoreCase("times")) {
				line.setTimes(localData);
			}

			// Cleared after every end tag so each element's text starts empty.
			nodeData.setLength(0);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :rasied in endElement()..." + e.toString());
		}

	}

	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..."
					+ e.toString());
		}
	}

	public List<Hour> getData() {
		return hours;
	}
}
