/*
 * SAX handler that builds a SubModuleData from submodule XML. startElement opens a new SubModule
 * at each SUBMODULE tag, characters collects text into a shared buffer, and endElement copies that
 * text into the field named by the closing tag and then empties the buffer. A SubModule is added
 * to the result at its closing SUBMODULE tag, and only if it is enabled. Tag names match
 * case-insensitively; call setSubModuleData before parsing to fill an existing object and read the
 * result with getSubModuleData afterwards.
 */
package com.talredex.Straxis.SubModuleConfig.Parser;

import android.util.Log;

import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubModuleParser extends DefaultHandler {

	private static final String TAG = "SubModuleParser";
	/**
	 * Text of the element being closed; characters may be called several times per element, so
	 * pieces are appended here until endElement clears it.
	 */
	private StringBuffer nodeData = new StringBuffer();
	private SubModuleData subModuleData = new SubModuleData();
	/**
	 * The submodule under construction; it is null until the first SUBMODULE start tag, and a
	 * field tag seen before then throws inside endElement, where the catch logs it.
	 */
	private SubModuleData.SubModule subModule;	
	
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			if(localName.equalsIgnoreCase("SUBMODULE")) {
				subModule = new SubModuleData.SubModule();
			}
		} catch (Exception e) {
			Log.e(TAG, " :rasied in startElement()..." + e.toString());
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			// Trimming drops the whitespace and line breaks between a parent tag and its first
			// child, e.g. "\n  7" becomes "7".
			String localData = nodeData.toString().trim();

			if(localName.equalsIgnoreCase("MODULEID")) {
				subModuleData.setModuleID(localData);
			} else if(localName.equalsIgnoreCase("CODEIDENTIFIER")) {
				subModule.setCodeIdentifier(localData);
			} else if(localName.equalsIgnoreCase("TITLE")) {
				subModule.setTitle(localData);
			} else if(localName.equalsIgnoreCase("CODESEGMENTID")) {
				try {
					// Non-numeric or empty text, e.g. "" or "abc", throws NumberFormatException
					// and stores 0 instead.
					subModule.setCodeSegmentID(Integer.parseInt(localData));
				} catch(Exception e) {
					subModule.setCodeSegmentID(0);
				}
			} else if(localName.equalsIgnoreCase("ENABLED")) {
				// Only the exact text "1" enables a submodule; "true", "yes" or "01" leave it
				// disabled.
				subModule.setEnabled(localData.equals("1") ? true : false);								
			} else if(localName.equalsIgnoreCase("FEEDTYPE")) {
				subModule.setFeedType(localData);				
			} else if(localName.equalsIgnoreCase("FEEDURL")) {
				subModule.setFeedURL(localData);
			} else if(localName.equalsIgnoreCase("PARAM")) {
				subModule.setParam(localData);
			} else if(localName.equalsIgnoreCase("SUBMODULEID")) {
				try{
					subModule.setSubModuleID(Integer.parseInt(localData));
				} catch(Exception e) {
					subModule.setSubModuleID(0);
				}
			} else if(localName.equalsIgnoreCase("GROUP")) {
				subModule.setGroup(localData);
			}
			// Checked apart from the field chain; disabled submodules are dropped here and never
			// reach the result.
			if (localName.equalsIgnoreCase("SUBMODULE")) {
				if(subModule.isEnabled()) {
					subModuleData.insertSubModules(subModule);
				}
			}
			// Clearing after every end tag keeps one element's text out of the next field.
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(TAG, " :rasied in endElement()..." + e.toString());
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :raised in characters()..."
					+ e.toString());
		}
	}

	public void setSubModuleData(SubModuleData subModuleData) {
		this.subModuleData = subModuleData;
	}

	public SubModuleData getSubModuleData() {
		return subModuleData;
	}
	
}
