/*
 * Builds a MultimediaFeed from SAX events, where FEED elements contain IMAGE and ITEM children.
 * startElement creates a Feed, Image or Media object and attaches it at once. characters gathers
 * text into a shared buffer, and endElement writes that text into whichever object is current,
 * then clears the buffer. Each handler catches and logs its own exceptions, so one bad element
 * does not stop the parse.
 */
package com.talredex.Straxis.XMultimedia.Parser;

import android.util.Log;

import com.talredex.Straxis.XMultimedia.Model.MultimediaFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MultimediaFeedParser extends DefaultHandler{

	private static final String TAG = "MultimediaFeedParser";
	
	/**
	 * SAX may deliver one text node across several characters() calls, so the chunks are appended
	 * here and cleared after each end tag.
	 */
	private StringBuffer nodeData = new StringBuffer();

	private MultimediaFeed multiMediaFeed;
	private MultimediaFeed.Feed feed;
	private MultimediaFeed.Feed.Image image;
	private MultimediaFeed.Feed.Media media;

	private boolean isOnlyImageFeed=false;
	/**
	 * True between an ITEM start tag and its end tag, so TITLE and LINK go to the current Media
	 * rather than the current Image.
	 */
	private boolean isInItem;
	
	public MultimediaFeedParser(){
		multiMediaFeed = new MultimediaFeed();
		feed = new MultimediaFeed.Feed();
	}
	
	public MultimediaFeedParser(boolean isOnlyImageFeed){
		this.isOnlyImageFeed = isOnlyImageFeed;
		feed = new MultimediaFeed.Feed();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		try{
		if(localName.equalsIgnoreCase("FEED"))
		{
			feed = new MultimediaFeed.Feed();
			// If the FEED tag has no default attribute, getValue gives null and trim throws; the
			// catch logs it, and the new feed is left without a default ID.
			feed.setDefaultID(atts.getValue("default").trim());
		}
		else if(localName.equalsIgnoreCase("IMAGE")){
			image = new MultimediaFeed.Feed.Image();
			// The image is attached before its children are read, and later end tags fill it in
			// through the image field.
			feed.addImages(image);
		}
		else if(localName.equalsIgnoreCase("ITEM")){
			media = new MultimediaFeed.Feed.Media();
			feed.addMedia(media);
			isInItem = true;
		}
		}
		catch(Exception e){
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..."+e.toString());
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		try {
		String localData = (nodeData.toString()).trim();
		
		if(localName.equalsIgnoreCase("NAME")){
			feed.setName(localData);
		}
		else if(localName.equalsIgnoreCase("TYPE")){
			feed.setType(localData);
		}
		else if(localName.equalsIgnoreCase("ID")){
			feed.setID(localData);
		}
		else if(localName.equalsIgnoreCase("URL")){
			feed.setURL(localData);
		}
		else if(localName.equalsIgnoreCase("TITLE")){
			if(isInItem)
				media.setTitle(localData);
			else
				image.setTitle(localData);
		}
		else if(localName.equalsIgnoreCase("LINK")){
			if(isInItem)
				media.setLink(localData);
		}
		else if(localName.equalsIgnoreCase("CAPTION")){
			image.setCaption(localData);
		}
		else if(localName.equalsIgnoreCase("HIGHRESLINK")){
			image.setHighResURL(localData);
		}
		else if(localName.equalsIgnoreCase("LOWRESLINK")){
			image.setLowResURL(localData);
		}
		else if(localName.equalsIgnoreCase("FEED") && !feed.getType().equalsIgnoreCase("iTunesU")){
			multiMediaFeed.addFeed(feed);
		}
		
		if(localName.equalsIgnoreCase("ITEM")){
			isInItem = false;
		}
		
		nodeData.setLength(0);
	}
	catch (Exception e) {
		Log.e(getClass().getSimpleName(), " :rasied in startElement()..."+e.toString());			
	}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);			
		} catch (Exception e) {Log.e(getClass().getSimpleName(), " :raised in characters()..."+e.toString());}
	}
	
	public MultimediaFeed.Feed getData() 
	{
		// Only the image-only mode may read a single Feed: the last FEED opened, or the empty one
		// made by the constructor if none was.
		if(!isOnlyImageFeed) throw new UnsupportedOperationException("Retreive feed only if isOnlyImageFeed is true");
		
		return feed;
	}
	
	public MultimediaFeed getFeed() {
		return multiMediaFeed;
	}
}
