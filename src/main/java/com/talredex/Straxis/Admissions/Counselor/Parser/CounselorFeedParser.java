/*
 * Streams a counselor XML feed through SAX callbacks and turns each counselor element into a
 * Counselor object, collecting them in document order. characters buffers text, and startElement
 * opens a new Counselor when a counselor tag begins. endElement trims the buffered text and passes
 * it to the Counselor setter picked by the closing tag name, which is matched ignoring case. A
 * separate allowsearch tag, read wherever it appears, sets a search flag. Once parsing ends,
 * callers read getCounselors and isSearchEnabled.
 */
package com.talredex.Straxis.Admissions.Counselor.Parser;

import android.util.Log;

import com.talredex.Straxis.Admissions.Counselor.Model.Counselor;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CounselorFeedParser extends DefaultHandler {

    // ===========================================================
    // Fields
    // ===========================================================

	private static final String TAG = "CounselorFeedParser";
    /**
     * The counselor being filled in; it is replaced on each counselor start tag and added to the
     * list on the matching end tag.
     */
    private Counselor counselor;
    /**
     * Text gathered since the last end tag. One element's text can arrive in several characters
     * calls, so chunks are appended and only cleared in endElement.
     */
    private StringBuffer nodeData = new StringBuffer(); 
    private ArrayList<Counselor> counselors = new ArrayList<Counselor>();
    /**
     * Stays true unless an allowsearch element is seen.
     */
    private boolean isSearchEnabled = true;
	/**
	 * True between a counselor start tag and its end tag, so same-named tags such as title outside
	 * a counselor are ignored.
	 */
	private boolean in_counselor = false;
    
    // ===========================================================
    // Methods
    // ===========================================================

    public ArrayList<Counselor> getCounselors() {
         return counselors;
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
        	// The name is compared ignoring case, so "Counselor" and "COUNSELOR" both start a new
        	// record.
        	if (localName.equalsIgnoreCase("counselor")) {
        		in_counselor = true;
        		counselor = new Counselor();
            }
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG," :rasied in startElement()..."+e.toString());
		}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	try {
    		if (localName.equalsIgnoreCase("allowsearch")) {
        		// Only the trimmed text "1" enables search; "0", "true" or empty text all give
        		// false.
        		isSearchEnabled = nodeData.toString().trim().equals("1");
        	}
    		// Buffered text may include whitespace left over from before the child's start tag,
    		// which trim removes.
    		if (in_counselor) {
    			if (localName.equalsIgnoreCase("firstname")) {
        			counselor.setFirstName(nodeData.toString().trim());
        		} else if (localName.equalsIgnoreCase("lastname")) {
        			counselor.setLastName(nodeData.toString().trim());
        		} else if (localName.equalsIgnoreCase("iservguid")) {
        			counselor.setiServGUID(nodeData.toString().trim());
        		} else if (localName.equalsIgnoreCase("title")) {
            		counselor.setTitle(nodeData.toString().trim());
            	} else if (localName.equalsIgnoreCase("subtitle")) {
            		counselor.setSubTitle(nodeData.toString().trim());
            	} else if (localName.equalsIgnoreCase("phone")) {
            		counselor.setPhone(nodeData.toString().trim());
            	} else if (localName.equalsIgnoreCase("email")) {
            		counselor.setEmail(nodeData.toString().trim());
            	} else if (localName.equalsIgnoreCase("link")) {
            		counselor.setLink(nodeData.toString().trim());
            	} else if (localName.equalsIgnoreCase("image")) {
            		counselor.setImgProfile(nodeData.toString().trim());
            	} else if (localName.equalsIgnoreCase("thumbnail")) {
            		counselor.setImgThumbnail(nodeData.toString().trim());
            	} else if (localName.equalsIgnoreCase("details")) {
            		counselor.setDetails(nodeData.toString().trim());
            	}  else if (localName.equalsIgnoreCase("largeimage")) {
            		counselor.setImgLarge(nodeData.toString().trim());
            	}
    		}
            // Checked after the field mapping, so the record is stored only once all its child
            // tags have closed.
            if (localName.equalsIgnoreCase("counselor")) {
            	counselors.add(counselor);
            	in_counselor = false;
            }   
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG," :rasied in endElement()..."+e.toString());
		}
		// Runs outside the try, so the buffer is cleared even after a caught exception and one
		// element's text never carries into the next.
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
    
    public boolean isSearchEnabled() {
    	return isSearchEnabled;
    }
}
