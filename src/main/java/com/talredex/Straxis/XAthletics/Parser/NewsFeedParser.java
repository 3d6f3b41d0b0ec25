/*
 * Collects News items from an RSS-style XML feed through SAX callbacks. An item element creates a
 * News and appends it to the list immediately. Text gathered by characters is trimmed in
 * endElement and stored on the current item, while category and image attributes are read when
 * those elements open. getNews returns the same list the parser fills.
 */
package com.talredex.Straxis.XAthletics.Parser;

import android.util.Log;

import com.talredex.Straxis.XAthletics.Model.News;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsFeedParser extends DefaultHandler{
	private static final String TAG = "NewsFeedParser";	
			
	private ArrayList<News> feed;
	private News item;
	
	/**
	 * Set at the first item start and never cleared, so text setters run only once some item has
	 * begun.
	 */
	private boolean inItem;	
	private StringBuffer nodeData;
	
	public NewsFeedParser(){									
		this.nodeData 	= new StringBuffer();
		this.feed	 	= new ArrayList<News>();
		this.item		= null;
	}
	
	@Override
	public void startDocument() throws SAXException {
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		try {
			if (localName.equalsIgnoreCase("item")) {
				this.inItem = true;
				this.item = new News();
				feed.add(this.item);
			}else if (localName.equalsIgnoreCase("category")){
				// Uses item without the inItem check, so a category before any item throws on the
				// null item and the error is logged.
				item.setSportID(attributes.getValue("sportid"));
			}else if(localName.equalsIgnoreCase("image")){
				// A showimage of "1", in any case, sets true. A missing attribute throws, and the
				// flag is not set.
				item.setShowImage(attributes.getValue("showimage").equalsIgnoreCase("1") ? true : false);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		try {
			String value = nodeData.toString().trim();
			if (this.inItem) {
				if (localName.equalsIgnoreCase("title")) {
					item.setTitle(value);
				} else if (localName.equalsIgnoreCase("description")) {
					item.setDescription(value);
				} else if (localName.equalsIgnoreCase("link")) {
					item.setLink(value);
				} else if (localName.equalsIgnoreCase("pubDate")) {
					item.setPubDate(value);
				} else if (localName.equalsIgnoreCase("encoded")) {
					item.setContent(value);
				}else if(localName.equalsIgnoreCase("category")){
					item.setCategory(value);
				}else if (localName.equalsIgnoreCase("image")){
					item.setImageURL(value);
				}
			}
			// Without this reset, the text of consecutive elements would run together; for
			// example, a link's value would start with the preceding title's text.
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}
	
	public ArrayList<News> getNews() {
		return this.feed;
	}
}
