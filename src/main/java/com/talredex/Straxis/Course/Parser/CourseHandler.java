/*
 * Builds a tree of Folder objects from a SAX parse of a course catalogue; read it with getFolder
 * once parsing ends. Opening tags create the current object: the root FOLDER, nested LEVEL1 to
 * LEVEL4 folders, ITEM courses, SECTIONs and FIELD keys. characters collects text into one shared
 * buffer, and closing tags copy that text into the open object and attach finished objects to
 * their parent. The level field records the innermost open folder, so an ITEM is filed under
 * whichever folder encloses it. Each callback catches and prints its own exceptions, so a failing
 * element is skipped and parsing continues.
 */
package com.talredex.Straxis.Course.Parser;

import android.util.Log;

import com.talredex.Straxis.Course.Model.Course;
import com.talredex.Straxis.Course.Model.Folder;
import com.talredex.Straxis.Course.Model.Section;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CourseHandler extends DefaultHandler{
	
	private Folder folder;
	/**
	 * Open folders at depths 1 to 4; each is set at its LEVELn start tag and cleared once it has
	 * been attached at its end tag.
	 */
	private Folder subfolder1;
	private Folder subfolder2;
	private Folder subfolder3;
	private Folder subfolder4;
	private Course course;
	private Section section;
	private String key;
	private String value;
	/**
	 * Text of the current element; characters may arrive in several chunks, so they are appended
	 * here and cleared after every end tag.
	 */
	private StringBuffer nodeData = new StringBuffer();
	/**
	 * Depth of the innermost open folder, 0 for the root; it picks the folder that an ending ITEM
	 * is added to.
	 */
	private int level = 0;
	/**
	 * Keeps ID, NAME, LINK and ATTACHMENT tags outside an ITEM from changing the course.
	 */
	private boolean inCourse = false;
	private static final String TAG = "CourseHandler";
	
	public Folder getFolder() {
		return folder;
	}
	
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		try{
			
			// Manage folder
			if(localName.equalsIgnoreCase("FOLDER")){
				
				// A second FOLDER tag replaces the root, so getFolder returns the last one parsed.
				folder = new Folder();
				String style = atts.getValue("style");

				// A missing style counts as full, so only a style of partial, in any case, marks
				// the folder partial.
				if(style == null)
					style = "full";

				// Set the partial attribute based on the value of the style attribute
				// in the xml file.
				folder.setPartial(style.equalsIgnoreCase("partial"));

				// Set the current level to 0.
				level = 0;
				Log.d(TAG, "Entering " + localName);
			}

			// Manage subfolder 1
			if(localName.equalsIgnoreCase("LEVEL1")){
				subfolder1 = new Folder();
				String name = atts.getValue("name");
				String id = atts.getValue("iservguid");
				subfolder1.setName(name);
				subfolder1.setId(id);
				level = 1;
			}

			// Manage subfolder 2
			if(localName.equalsIgnoreCase("LEVEL2")){
				subfolder2 = new Folder();
				String name = atts.getValue("name");
				String id = atts.getValue("iservguid");
				subfolder2.setName(name);
				subfolder2.setId(id);
				level = 2;
			}

			// Manage subfolder 3
			if(localName.equalsIgnoreCase("LEVEL3")){
				subfolder3 = new Folder();
				String name = atts.getValue("name");
				String id = atts.getValue("iservguid");
				subfolder3.setName(name);
				subfolder3.setId(id);
				level = 3;
			}

			// Manage subfolder 4
			if(localName.equalsIgnoreCase("LEVEL4")){
				subfolder4 = new Folder();
				String name = atts.getValue("name");
				String id = atts.getValue("iservguid");
				subfolder4.setName(name);
				subfolder4.setId(id);
				level = 4;
			}

			// Manage course items
			if(localName.equalsIgnoreCase("ITEM")){
				course = new Course();
				inCourse = true;
				
			}

			if(localName.equalsIgnoreCase("SECTION")){
				section = new Section();
				String title = atts.getValue("name");
				String id = atts.getValue("id");
				section.setTitle(title);
				section.setId(id);
			}

			if(localName.equalsIgnoreCase("FIELD")){
				key = atts.getValue("name");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		try{
			// Manage course contents
			if(localName.equalsIgnoreCase("FIELD")){
				value = nodeData.toString();
				section.setValue(key, value);
			}

			// Add the section with its content to the course
			if(localName.equalsIgnoreCase("SECTION")){
				// The buffer was cleared at the previous end tag, so the content is only the text
				// after the last child element closed.
				section.setContent(nodeData.toString());
				course.addSection(section);
				section = null;
			}
			if(localName.equalsIgnoreCase("ID") && inCourse)
				course.setId(nodeData.toString());
			if(localName.equalsIgnoreCase("NAME") && inCourse)
				course.setName(nodeData.toString());
			if(localName.equalsIgnoreCase("LINK") && inCourse)
				course.setLink(nodeData.toString());
			if(localName.equalsIgnoreCase("ATTACHMENT") && inCourse)
				course.setAttachment(nodeData.toString());
			if(localName.equalsIgnoreCase("ITEM")){
				
				// For example, in LEVEL1 > LEVEL2 > ITEM the item goes to subfolder2; after LEVEL2
				// closes, level is 1 again and a later ITEM goes to subfolder1.
				switch(level){

				case 0:
					folder.addCourse(course);
					break;
				case 1:
					subfolder1.addCourse(course);
					break;
				case 2:
					subfolder2.addCourse(course);
					break;
				case 3:
					subfolder3.addCourse(course);
					break;
				case 4:
					subfolder4.addCourse(course);
					break;
				}
				course = null;
				inCourse = false;
			}

			// Each LEVELn end attaches its folder to the folder one level up and steps level back
			// by one.
			if(localName.equalsIgnoreCase("LEVEL4")){
				level = 3;
				subfolder3.addSubfolder(subfolder4);
				subfolder4 = null;
			}

			if(localName.equalsIgnoreCase("LEVEL3")){
				level = 2;
				subfolder2.addSubfolder(subfolder3);
				subfolder3 = null;
			}
		
			if(localName.equalsIgnoreCase("LEVEL2")){
				level= 1;
				subfolder1.addSubfolder(subfolder2);
				subfolder2 = null;
			}

			if(localName.equalsIgnoreCase("LEVEL1")){
				level = 0;
				folder.addSubfolder(subfolder1);
				subfolder1 = null;
			}

			if(localName.equalsIgnoreCase("FOLDER")){
				Log.d(TAG, "Leaving " + localName);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			// Cleared after every end tag, even after an exception, so the next element starts
			// with empty text; text between sibling tags still adds to the next element's value.
			nodeData.setLength(0);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		try{
			nodeData.append(ch, start, length);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}
