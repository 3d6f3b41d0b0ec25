/*
 * Turns a search-results XML feed into Record objects through SAX callbacks. A records element
 * starts a fresh list, each record element appends a new Record, and each detail element adds a
 * Record.Detail to the current record's description. End tags copy the buffered, trimmed text into
 * the matching field of the current Record or Detail, and getData returns the list built so far.
 * Exceptions in each callback are logged and swallowed.
 */
package com.talredex.Straxis.Library.Parser;

import android.util.Log;

import com.talredex.Straxis.Library.Model.Record;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchFeedParser extends DefaultHandler {

	private final static String TAG = "SearchFeedParser";
	private List<Record> records;
	private Record record;
	private Record.Detail detail;
	private StringBuffer nodeData;

	public SearchFeedParser() {
		nodeData = new StringBuffer();
		records = new ArrayList<Record>();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			// A parser reused for a second feed, as LibrarySearchResults does, returns only the
			// new feed's records because of this fresh list; lists returned earlier are not
			// modified.
			if (localName.equalsIgnoreCase("records")) {
				records = new ArrayList<Record>();
			} else if (localName.equalsIgnoreCase("record")) {
				record = new Record();
				records.add(record);
			} else if (localName.equalsIgnoreCase("detail")) {
				detail = new Record.Detail();
				record.addToDescription(detail);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :raised in startElement()..." + e.toString());
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			String localData = nodeData.toString().trim();

			
			// Tag names are matched ignoring case, so "BookTitle" and "booktitle" set the same
			// field.
			if (localName.equalsIgnoreCase("booktitle")) {
				record.setBookTitle(localData);
			} else if (localName.equalsIgnoreCase("author")) {
				record.setAuthor(localData);
			} else if (localName.equalsIgnoreCase("publisher")) {
				record.setPublisher(localData);
			} else if (localName.equalsIgnoreCase("image")) {
				record.setImageURL(localData);
			} else if (localName.equalsIgnoreCase("bookid")) {
				record.setBookid(localData);
			} else if (localName.equalsIgnoreCase("callnumber")) {
				record.setCallNumber(localData);
			} else if (localName.equalsIgnoreCase("status")) {
				record.setStatus(localData);
			} else if (localName.equalsIgnoreCase("name")) {
				detail.setName(localData);
			} else if (localName.equalsIgnoreCase("value")) {
				detail.setValue(localData);
				// Detail values also fill record fields: for a detail named "Status" with value
				// "Available", both the detail's value and the record's status become "Available".
				// Whichever of this and a direct status element comes later sets the final status.
				if (detail.getName().equalsIgnoreCase("callnumber")) {
					record.setCallNumber(localData);
				}else if(detail.getName().equalsIgnoreCase("status")){
					record.setStatus(localData);
				}
			} else if (localName.equalsIgnoreCase("multiline")) {
				// Only "yes" in any case means true; any other text, including an empty element,
				// means false.
				detail.setMultiLine(localData.equalsIgnoreCase("yes") ? true
						: false);
			}

			nodeData.setLength(0);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :raised in endElement()..." + e.toString());
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :raised in characters()..." + e.toString());
		}
	}

	public List<Record> getData() {
		return records;
	}
}
