/*
 * Collects news items from an RSS-style XML stream as a SAX handler. startElement opens a new
 * NewsItem when an item tag begins, characters buffers text, and endElement copies the trimmed
 * text into the matching field of the open item, or appends the item to the list when its end tag
 * arrives. Tags are matched by local name, ignoring case. After parsing, getNews returns the list
 * and getCategories derives the distinct categories from it.
 */
package com.talredex.Straxis.NewsFeedParser.Parser;

import android.util.Log;

import com.talredex.Straxis.NewsFeedParser.Model.NewsItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsFeedParser extends DefaultHandler
{
	private static final String TAG = "NewsFeedParser";
	/**
	 * Items in document order, one per closed item element; getNews returns this list itself.
	 */
	private ArrayList<NewsItem> feed;
	/**
	 * Filled lazily by getCategories from feed and empty until then.
	 */
	private ArrayList<String> categories;
	
	private NewsItem item = null;
	/**
	 * Text gathered since the last end tag; characters can arrive in several chunks, so the text
	 * is only read and cleared in endElement.
	 */
	private StringBuffer nodeData = new StringBuffer();
	
	/**
	 * True between an item start tag and its end tag, so tags such as title that appear outside an
	 * item are not copied.
	 */
	private boolean inItem;
	
	/**
	 * Constructor method, initialize class fields
	 */
	public NewsFeedParser()
	{
		feed = new ArrayList<NewsItem>();
		item = null;
		categories = new ArrayList<String>();
	}
	
	/**
	 * Called at the start of document
	 */
	@Override
	public void startDocument() throws SAXException
	{	
	}

	/**
	 * Called at the end of document
	 */
	@Override
	public void endDocument() throws SAXException 
	{
	}
	
	/**
	 * Called at the start of each node in document
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{		
		try
		{
			if(localName.equalsIgnoreCase("item"))
			{
				inItem = true;
				item = new NewsItem();
			}
			
			if(inItem)
			{
				// A showimage value of "1" gives true and any other value false; a missing
				// attribute throws, and the catch only logs it, so parsing goes on.
				if(localName.equalsIgnoreCase("image"))
					item.setShowImage(attributes.getValue("showimage").equals("1"));
			}
		}	
		catch (Exception e) 
		{
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..."+e.toString());
		}		
	}

	/**
	 * Called at the end of each node in document
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		try
		{				
			String value = nodeData.toString().trim();
			
			if(localName.equalsIgnoreCase("item"))
			{
				feed.add(item);
				item = null;
				inItem = false;
			}
			else if(inItem)
			{
				if(localName.equalsIgnoreCase("title"))
					item.setTitle(value);
				else if(localName.equalsIgnoreCase("description"))
					item.setDescription(value);
				else if(localName.equalsIgnoreCase("link"))
					item.setLink(value);
				else if(localName.equalsIgnoreCase("pubDate"))
					item.setPubDate(value);
				else if(localName.equalsIgnoreCase("encoded"))
					item.setContent(value);
				else if(localName.equalsIgnoreCase("category"))
					item.setCategory(value);
				else if(localName.equalsIgnoreCase("iservid"))
					item.setiservGUID(value);
				else if(localName.equalsIgnoreCase("image"))
					item.setImageURL(value);
			}				
			
			// Cleared on every end tag, including item, so the next element starts with an empty
			// buffer.
			nodeData.setLength(0);
		}
		catch (Exception e) 
		{
			Log.e(this.getClass().getSimpleName(), " :rasied in endElement()..."+e.toString());
		}	
	}	

	/**
	 * Called when reading data in a node
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		try
		{
			nodeData.append(ch, start, length);
		}
		catch (Exception e) 
		{
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}	
	}
	
	public ArrayList<NewsItem> getNews()
	{
		return feed;
	}
	
	/**
	 * Returns categories of the news feed
	 */
	public ArrayList<String> getCategories()
	{
		// Built once, on the first call after items exist; with an empty feed it stays empty. The
		// contains check drops duplicates and keeps first-seen order, so Sport, News, Sport gives
		// [Sport, News].
		if(categories.size() == 0)
		{
			categories = new ArrayList<String>();
			for(NewsItem item : feed)
			{
				if(!categories.contains(item.getCategory()))
				{
					categories.add(item.getCategory());
				}
			}
		}
		return categories;
	}
}
