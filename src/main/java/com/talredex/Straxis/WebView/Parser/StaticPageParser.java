/*
 * Builds one StaticPage from XML through SAX callbacks. A PAGE start tag creates a fresh page, and
 * characters gathers text into a shared buffer. Each end tag named TITLE, MODULENAME, PAGETYPE or
 * TEXT copies the trimmed text into the matching field. Read the result with getData after
 * parsing.
 */
package com.talredex.Straxis.WebView.Parser;

import android.util.Log;

import com.talredex.Straxis.WebView.Model.StaticPage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StaticPageParser extends DefaultHandler {
	private static final String TAG = "StaticPageParser";
	private StaticPage data;
	/**
	 * Shared by characters and endElement, and cleared at every end tag, so each field gets only
	 * the text since the previous end tag.
	 */
	private StringBuffer nodeData = new StringBuffer();

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		try {
			if (localName.equalsIgnoreCase("PAGE")) {
				
				data = new StaticPage();
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		try {
			String localData = nodeData.toString().trim();
			if (localName.equalsIgnoreCase("TITLE")) {
				data.setTitle(localData);
			} else if (localName.equalsIgnoreCase("MODULENAME")) {
				data.setModuleName(localData);
			} else if (localName.equalsIgnoreCase("PAGETYPE")) {
				data.setPageType(localData);
			} else if (localName.equalsIgnoreCase("TEXT")) {
				data.setText(localData);
			}
			// For example "<TITLE> Home </TITLE>" stores "Home", then the buffer empties before
			// the next element.
			nodeData.setLength(0);
		} catch(Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}
	public void characters(char[] ch, int start, int length) {
		try{
			// SAX may deliver one element's text in several calls, so pieces are appended rather
			// than replacing the buffer.
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}
	public void setData(StaticPage data) {
		this.data = data;
	}
	public StaticPage getData() {
		return data;
	}
}
