package com.talredex.Straxis.Blog.Parser;

import android.util.Log;

import com.talredex.Straxis.Blog.Model.BlogItem;
import com.talredex.Straxis.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one BlogItem per item element and collects distinct category names in
 * first-seen order.
 */
public class BlogFeedParser extends DefaultHandler {
	
	/**
	 * Format of the pubDate values in the feed
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH); 
	
	/**
	 * To check if start tag is an item tag
	 */
	private boolean inItem;
	
	/**
	 * Binds the data for a xml node 
	 */
	private StringBuffer nodeData = new StringBuffer();
	
	/**
	 *  Stores all the BlogItem data
	 */
	private ArrayList<BlogItem> items = new ArrayList<BlogItem>();
	
	/**
	 * Stores all the categories
	 */
	private ArrayList<String> categories = new ArrayList<String>();
	
	/**
	 * blogItem instance stores data of one blog 
	 */
	private BlogItem item;

	
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			// Tags are matched by local name, so namespaced elements such as content:encoded
			// arrive as "encoded".
			if (localName.equalsIgnoreCase("item")) {
				inItem = true;
				item = new BlogItem();
			}
			if (inItem) {
				if (localName.equalsIgnoreCase("image")) {
					String show = attributes.getValue("showimage");
					
					// A missing showimage attribute throws here; the exception is logged, and the
					// item keeps its default flag.
					item.setShowImage(show.equals("1"));
				}
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			
			// Text is collected over every characters() call since the last end tag, so it may
			// hold text from nested or preceding elements.
			String value = nodeData.toString().trim();
			if (localName.equalsIgnoreCase("item")) {

				// add the item to items
				items.add(item);

				// clear item incase to start over
				item = null;

				// reset inItem
				inItem = false;
			}

			else if (inItem) {
				if (localName.equalsIgnoreCase("title")) {
					item.setTitle(value);
				} else if (localName.equalsIgnoreCase("description")) {
					item.setDescription(value);
				} else if (localName.equalsIgnoreCase("link")) {
					item.setLink(value);
				} else if (localName.equalsIgnoreCase("author")) {
					item.setAuthor(value);
				} else if (localName.equalsIgnoreCase("pubDate")) {
					
					item.setPubDate(value);
					// The relative time string is derived right away from the raw pubDate using
					// the format above.
					item.setDiffTime(Utils.getDiffTime(item.getPubDate(), sdf));
					
				} else if (localName.equalsIgnoreCase("encoded")) {
					item.setContent(value);
				} else if (localName.equalsIgnoreCase("category")) {
					item.setCategory(value);
					// Only the first occurrence of each category is kept; the item itself keeps
					// only its last category.
					if (!categories.contains(value)) {
						categories.add(value);
					}
				} else if (localName.equalsIgnoreCase("iservid")) {
					item.setiservGUID(value);
				}
				else if (localName.equalsIgnoreCase("content:encoded")) {
					item.setContent(value);
				} else if (localName.equalsIgnoreCase("content:encoded")) {
					item.setContent(value);
				} else if (localName.equalsIgnoreCase("image")) {
					item.setImageURL(value);
				}
			}
			
			// The buffer is cleared at every end tag so one element's text does not run into the
			// next.
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
		}
	}

	/**
	 * called to get the characters from the XML
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}
	
	/** 
	 * Returns the ArrayList<BlogItem> items which has all the blog data
	 * */
	public ArrayList<BlogItem> getData(){
		return items;
	}
	
	public ArrayList<String> getCategories() {
		return categories;
	}


	
}
