/*
 * Builds a list of Discussion objects from a SAX stream of DISCUSSION elements. startElement
 * creates the Discussion, its topic list and each Topic as their tags open. characters collects
 * text into a shared buffer. endElement copies the trimmed buffer into the field named by the
 * closing tag and then empties the buffer. Two flags decide whether a NAME or CREATEDON value
 * belongs to the current Topic or to the Discussion, and getData is read once parsing ends.
 */
package com.talredex.Straxis.Discussion.Parser;

import android.util.Log;

import com.talredex.Straxis.Discussion.Model.Discussion;
import com.talredex.Straxis.Discussion.Model.Topic;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DiscussionFeedParser extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	private StringBuffer nodeData = new StringBuffer();
	private ArrayList<Discussion> discussions = new ArrayList<Discussion>();
	private Discussion discussion;
	private ArrayList<Topic> topics;
	private Topic topic;
	private boolean isInDiscussionTag = false;
	/**
	 * Set between a TOPIC's opening and closing tags; it routes NAME and CREATEDON to the topic
	 * instead of the discussion.
	 */
	private boolean isInTopic;

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		try {
			if (localName.equals("DISCUSSION")) {
				this.discussion = new Discussion();
				this.isInDiscussionTag = true;
			} else if (localName.equals("TOPICS")) {
				this.topics = new ArrayList<Topic>();
				// Attaching the list now lets later TOPIC elements fill it in place; a TOPICS
				// before any DISCUSSION throws here, and the catch below only logs it.
				discussion.setTopics(topics);
			} else if (localName.equals("TOPIC")) {
				this.isInTopic = true;
				this.topic = new Topic();
				String attrValue = atts.getValue("id");
				topic.setId(attrValue);
				topics.add(topic);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement():"+e.toString());
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		try {
			if (this.isInDiscussionTag) {
				String localData = nodeData.toString().trim();
				if (this.isInTopic) {
					if (localName.equalsIgnoreCase("NAME")) {
						topic.setName(localData);
					}  else if (localName.equalsIgnoreCase("CREATEDON")) {
						topic.setCreatedOn(localData);
					} 
				} else if (localName.equalsIgnoreCase("NAME")) {
					discussion.setName(localData);
				} else if (localName.equalsIgnoreCase("IMAGE")) {
					discussion.setUrlToImage(localData);
				} else if (localName.equalsIgnoreCase("ID")) {
					discussion.setId(localData.toString());
				} else if (localName.equalsIgnoreCase("CREATEDON")) {
					discussion.setCreatedOn(localData);
				} 
			}
			if (localName.equals("DISCUSSION")) {
				this.isInDiscussionTag = false;
				discussions.add(discussion);
			}
			if (localName.equals("TOPIC")) {
				this.isInTopic = false;
			}
			// Cleared on every closing tag so the text of one element never carries into the next
			// value.
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in endElement():"+e.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..."+e.toString());
		}

	}

	public ArrayList<Discussion> getData() {
		return discussions;
	}
}
