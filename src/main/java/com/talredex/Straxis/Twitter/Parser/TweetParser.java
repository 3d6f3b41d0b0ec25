package com.talredex.Straxis.Twitter.Parser;

import android.util.Log;

import com.talredex.Straxis.Twitter.Model.Tweet;
import com.talredex.Straxis.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TweetParser extends DefaultHandler{

	/**
	 * Shared by all instances and used from endElement; SimpleDateFormat keeps parse state, so two
	 * parsers running at once on different threads can corrupt each other's results. The names of
	 * days and months are English whatever the device's language.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
	private List<Tweet> list = new ArrayList<Tweet>();
	private boolean isInUser;
	private Tweet tweet = null;
	private StringBuffer nodeData = new StringBuffer();
	public TweetParser() {
		super();
	}
	
	public List<Tweet> getParsedData() {
		return list;
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		try
		{
			// The list starts empty, so a feed that doesn't parse reads as one without tweets.
			if (list == null)
			{
				list = new ArrayList<Tweet>();
			}
			if (localName.equalsIgnoreCase("status"))
			{
				tweet = new Tweet();
			}
			else if(localName.equalsIgnoreCase("user"))
			{
				isInUser=true;
			}
		}
		catch(Exception e)
		{
			Log.e(this.getClass().getSimpleName()," :rasied in startElement()..."+e.toString());
		}
	}
	
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		try{
			// A user block carries its own created_at; isInUser keeps that one from overwriting
			// the status timestamp.
			if(!isInUser && localName.equalsIgnoreCase("created_at"))
			{
				tweet.setCreatedAt(nodeData.toString().trim());
				tweet.setDiffTime(Utils.getDiffTime(tweet.getCreatedAt(),sdf));
			}else if (localName.equalsIgnoreCase("text"))
			{
				tweet.setText(nodeData.toString().trim());
			}
			else if(localName.equalsIgnoreCase("profile_image_url"))
			{
				tweet.setProfileURL(nodeData.toString().trim());
			}
			else if(localName.equalsIgnoreCase("screen_name"))
			{
				tweet.setScreenName(nodeData.toString().trim());
			}
			else if (localName.equalsIgnoreCase("status"))
			{
				// A status element is added to the list when it closes, after its child fields
				// have been set.
				list.add(tweet);
			}
			else if(localName.equals("user"))
			{
				isInUser = false;
			}
			// Text is buffered per element and cleared on every end tag, so text from mixed
			// content or sibling elements is not carried over.
			nodeData.setLength(0);
			
		}
		catch(Exception e)
		{
			Log.e(this.getClass().getSimpleName()," :rasied in endElement()..."+e.toString());
		}
	}
	
	public void characters(char[] ch, int start, int length){
		try{
			nodeData.append(ch, start, length);	
		}
		catch(Exception e1)
		{
			Log.e(this.getClass().getSimpleName()," :raised in characters()..."+e1.toString());
		}
		
	}

}
