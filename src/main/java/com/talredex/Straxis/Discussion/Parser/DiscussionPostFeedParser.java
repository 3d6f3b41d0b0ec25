/*
 * Turns a SAX stream of item elements into a list of Posts. Each opening item starts a new Posts.
 * While inside it, each closing child tag, matched without regard to case, copies the trimmed text
 * buffered by characters into the matching setter, and the closing item appends the Posts to the
 * list. Text outside an item is buffered but thrown away when the next tag closes, and getData is
 * read once parsing ends.
 */
package com.talredex.Straxis.Discussion.Parser;

import android.util.Log;

import com.talredex.Straxis.Discussion.Model.Posts;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DiscussionPostFeedParser extends DefaultHandler {
    /**
     * True from an item's opening tag to its closing tag; child values are stored only while it is
     * set.
     */
    private boolean isInItem;
    
    private StringBuffer nodeData = new StringBuffer();
    private Posts content;
    private ArrayList<Posts> contents = new ArrayList<Posts>();

    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        try {
            if (localName.equalsIgnoreCase("item")) {
                content = new Posts();
                this.isInItem = true;
            } 
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), " :rasied in startElement():"+e.toString());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        try {
            if(this.isInItem) {
                String localData = nodeData.toString().trim();
                
                if(localName.equalsIgnoreCase("pubDate"))
                    content.setPubDate(localData);
                else if(localName.equalsIgnoreCase("description"))
                    content.setDescription(localData);
                else if(localName.equalsIgnoreCase("topic"))
                    content.setTopic(localData);
                else if(localName.equalsIgnoreCase("topicid"))
                    content.setTopicId(localData);
                else if(localName.equalsIgnoreCase("author"))
                    content.setAuthor(localData);
                else if(localName.equalsIgnoreCase("authorimage"))
                    content.setUrlToAuthorImage(localData);
                else if(localName.equalsIgnoreCase("iservid"))
                    content.setIservID(localData);
                
            } 
            // Runs after the child checks; the closing item tag matches none of the setters, so it
            // only files the finished Posts.
            if (localName.equalsIgnoreCase("item")) {
                this.isInItem = false;
                contents.add(content);
            }   
            nodeData.setLength(0);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), " :rasied in endElement():"+e.toString());
        }
    }

    /** Collects the text content of the current element */
    @Override
    public void characters(char[] ch, int start, int length) {
        try {
            nodeData.append(ch, start, length);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), " :raised in characters()..."+e.toString());
        }

    }

    /**
     * Returns the list the parser fills, not a copy, so it keeps growing if the same parser
     * handles another stream.
     */
    public ArrayList<Posts> getData() {
        return this.contents;
    }
}
