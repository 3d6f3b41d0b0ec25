/*
 * Builds the list of stations from the radio XML feed as a SAX handler. characters collects text
 * into one buffer, startElement clears it and opens a new station on RADIO, and endElement stores
 * the trimmed text in the open station's field that the closing tag names. A finished station
 * joins the list only when its RADIO closes. getParsedData is meant to be read after parsing ends.
 */
package com.talredex.Straxis.Radio.Parser;

import android.util.Log;

import com.talredex.Straxis.Radio.Model.RadioDetails;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the radio feed:
 * RADIOS / RADIO (TITLE, URL, IMAGE, LOGO), one RADIO per station, names in any case.
 */
public class RadioFeedParser extends DefaultHandler {

	private List<RadioDetails> list = null;
	private RadioDetails radio;
	/**
	 * Characters of one element may arrive in several chunks, so they are gathered here and
	 * cleared at every start and end tag.
	 */
	private StringBuffer nodeData = new StringBuffer();

	/**
	 * Null until a document is parsed.
	 */
	public List<RadioDetails> getParsedData() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		// A new parse replaces the stations of the last one.
		list = new ArrayList<RadioDetails>();
		radio = null;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// A second RADIO opened before the first closes replaces it, and the first station is
		// lost.
		if (localName.equalsIgnoreCase("RADIO")) {
			radio = new RadioDetails();
		}
		nodeData.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		try {
			String localData = nodeData.toString().trim();
			// Child tags outside any RADIO are ignored, because radio is null there.
			if (localName.equalsIgnoreCase("RADIO")) {
				if (radio != null) {
					list.add(radio);
				}
				radio = null;
			} else if (radio != null) {
				if (localName.equalsIgnoreCase("TITLE")) {
					radio.setTitle(localData);
				} else if (localName.equalsIgnoreCase("URL")) {
					radio.setUrl(localData);
				} else if (localName.equalsIgnoreCase("IMAGE")) {
					radio.setImageName(localData);
				} else if (localName.equalsIgnoreCase("LOGO")) {
					radio.setLogoToken(localData);
				}
			}
			// Cleared so that whitespace between a child's end and the next tag is not added to
			// the next element's text.
			nodeData.setLength(0);
		} catch (Exception e) {
			// Any exception is logged and swallowed, so parsing goes on with the next element.
			Log.e(this.getClass().getSimpleName(),
					" :rasied in endElement()..." + e.toString());
		}
	}

	@Override
	public void characters(char buf[], int offset, int len) {
		nodeData.append(buf, offset, len);
	}
}
