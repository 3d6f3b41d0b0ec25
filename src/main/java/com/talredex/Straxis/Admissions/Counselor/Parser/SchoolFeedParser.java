/*
 * Streams a school XML feed through SAX callbacks into an ordered list of School objects.
 * startElement creates a School when a school tag opens, and characters accumulates text. While
 * inside a school, endElement trims that text and passes it to the School setter chosen by the
 * closing tag name, ignoring case. Callers read the finished list with getSchools once parsing
 * ends.
 */
package com.talredex.Straxis.Admissions.Counselor.Parser;

import android.util.Log;

import com.talredex.Straxis.Admissions.Counselor.Model.School;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SchoolFeedParser extends DefaultHandler {

    // ===========================================================
    // Fields
    // ===========================================================

	private static final String TAG = "SchoolFeedParser";
    /**
     * The school being filled in; it is replaced at each school start tag.
     */
    private School school;
    /**
     * Text gathered since the last end tag, appended chunk by chunk and reset in endElement.
     */
    private StringBuffer nodeData = new StringBuffer(); 
    private ArrayList<School> schools = new ArrayList<School>();
	/**
	 * Guards field mapping so tags like name or state are only applied while inside a school
	 * element.
	 */
	private boolean in_school = false;
    
    // ===========================================================
    // Methods
    // ===========================================================

    public ArrayList<School> getSchools() {
         return schools;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	         throws SAXException {
		try {
        	if (localName.equalsIgnoreCase("school")) {
        		in_school = true;
        		school = new School();
            }   
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG," :rasied in startElement()..."+e.toString());
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	try {
    		// A distance tag is matched but deliberately left unmapped, so its text is just
    		// discarded on reset.
    		if (in_school) {
    			if (localName.equalsIgnoreCase("name")) {
        			school.setName(nodeData.toString().trim());
        		} else if (localName.equalsIgnoreCase("city")) {
        			school.setCity(nodeData.toString().trim());
        		} else if (localName.equalsIgnoreCase("state")) {
        			school.setState(nodeData.toString().trim());
        		} else if (localName.equalsIgnoreCase("zipcode")) {
        			school.setZipcode(nodeData.toString().trim());
        		} else if (localName.equalsIgnoreCase("country")) {
        			school.setCountry(nodeData.toString().trim());
        		}  else if (localName.equalsIgnoreCase("distance")) {
        			//We don't need to do anything here
        		}  else if (localName.equalsIgnoreCase("iservguid")) {
        			school.setIservGuid(nodeData.toString().trim());
        		}
    		}
            // The school joins the list only when its own end tag closes, after its child fields
            // are set.
            if (localName.equalsIgnoreCase("school")) {
            	schools.add(school);
            	in_school = false;
            }   
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG," :rasied in endElement()..."+e.toString());
		}
		// Reset outside the try so a logged exception cannot leave stale text for the next
		// element.
		nodeData.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
    	try {
             nodeData.append(ch, start, length);
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG," :raised in characters()..."+e.toString());
		}
    }

}
