/*
 * Fills one Roster from XML through SAX callbacks. Each PARTICIPANT start adds a new participant
 * to the roster, and each POINT start adds a point to the latest participant. On element end the
 * trimmed text goes to the latest participant (NAME, IMAGE, DESCRIPTION) or the latest point (KEY,
 * VALUE). The roster is created in the constructor, so getData returns everything parsed by this
 * instance.
 */
package com.talredex.Straxis.XAthletics.Parser;

import android.util.Log;

import com.talredex.Straxis.XAthletics.Model.Roster;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RosterFeedParser extends DefaultHandler{
	
	private static final String TAG = "RosterFeedParser";
		
	private StringBuffer nodeData;
	private Roster roster;
	/**
	 * These hold the latest participant and point opened. Each stays set after its element closes
	 * and is replaced only when the next one of its kind starts.
	 */
	private Roster.Participant participant;
	private Roster.Point point;
	
	public RosterFeedParser(){	
		this.nodeData 		= new StringBuffer();
		this.roster 		= new Roster();		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		try {
			if(localName.equalsIgnoreCase("PARTICIPANT")){
				this.participant = new Roster.Participant();
				this.roster.addParticipants(this.participant);
			}else if(localName.equalsIgnoreCase("POINT")){
				this.point = new Roster.Point();
				// A POINT before any PARTICIPANT throws on the null participant and the error is
				// logged, so the new point is never attached.
				this.participant.addPoint(this.point);
			}
		} catch (Exception e) {
			Log.e(TAG, " :rasied in startElement()..." + e.toString());
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		try {
			String localData = nodeData.toString().trim();
			if(localName.equalsIgnoreCase("NAME")){
				this.participant.setName(localData);
			}else if(localName.equalsIgnoreCase("IMAGE")){
				this.participant.setImageURL(localData);
			}else if(localName.equalsIgnoreCase("DESCRIPTION")){
				this.participant.setDescription(localData);
			}else if(localName.equalsIgnoreCase("KEY")){
				this.point.setKey(localData);
			}else if(localName.equalsIgnoreCase("VALUE")){
				this.point.setValue(localData);
			}
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(TAG, " :rasied in endElement()..." + e.toString());
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(TAG, " :raised in characters()..." + e.toString());
		}
	}
	
	public Roster getData(){
		return roster;
	}
}
