/*
 * Builds Campus and Category lists from an XML feed using SAX callbacks. startElement creates each
 * campus or category and adds it to its list at once, so later text lands on the object held in
 * the campus or category field. characters collects text into nodeData, and endElement trims that
 * text and writes it to the current object. Flags from the categories element are kept on the
 * parser, and the getters expose all results once parsing ends.
 */
package com.talredex.Straxis.XAthletics.Parser;

import android.util.Log;

import com.talredex.Straxis.XAthletics.Model.Campus;
import com.talredex.Straxis.XAthletics.Model.Category;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryFeedParser extends DefaultHandler{

	/**
	 * Stays null until a campuslist element starts, and each campuslist start replaces it with a
	 * new empty list.
	 */
	private ArrayList<Campus> campuses;
	private ArrayList<Category> categories;
	/**
	 * Holds the text of the element being read, since characters can deliver one element's text in
	 * several pieces.
	 */
	private StringBuffer nodeData;
	private boolean isScheduleDisabled;
	private boolean isNewsDisabled;
	private Category category;
	private Campus campus;
	
	public CategoryFeedParser(){
		this.nodeData 			= new StringBuffer();
		this.isScheduleDisabled	= false;
		this.isNewsDisabled		= false;
		this.categories			= new ArrayList<Category>();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		try {
			if(localName.equalsIgnoreCase("campuslist")){
				this.campuses = new ArrayList<Campus>();
			}else if(localName.equalsIgnoreCase("campus")){
				this.campus = new Campus();
				this.campuses.add(this.campus);
			}else if(localName.equalsIgnoreCase("categories")){
				// Only the value "1", in any case, sets a flag. A missing attribute gives null and
				// throws, and the caught exception skips the remaining setter, so a missing
				// SCHEDULEDISABLED also leaves the news flag false.
				setScheduleDisabled(atts.getValue("SCHEDULEDISABLED").equalsIgnoreCase("1") ? true : false);
				setNewsDisabled(atts.getValue("NEWSDISABLED").equalsIgnoreCase("1") ? true : false);
			}else if(localName.equalsIgnoreCase("category")){
				// The category is listed before its child elements are read, so it appears in the
				// result even if a later field fails.
				this.category = new Category();
				this.category.setSportID(atts.getValue("sportid"));
				this.categories.add(this.category);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		try {
			String localData = nodeData.toString().trim();
			/*********************************
			 * Parsing Campus Info
			 ********************************/
			if(localName.equalsIgnoreCase("campusName")){
				this.campus.setCampusName(localData);
			}else if(localName.equalsIgnoreCase("campusId")){
				this.campus.setCampusID(localData);
			}
			/*********************************
			 * Parsing Category Info
			 ********************************/
			if(localName.equalsIgnoreCase("NAME")){
				this.category.setName(localData);
			}else if(localName.equalsIgnoreCase("IMAGE")){
				this.category.setImage(localData);
			}else if(localName.equalsIgnoreCase("NEWSCOUNT")){
				// A non-numeric or empty count throws NumberFormatException, which is caught and
				// logged. The flag stays false.
				if(Integer.parseInt(localData) > 0){
					this.category.setNewsEnabled(true);
				}
			}else if(localName.equalsIgnoreCase("SCHEDCOUNT")){
				// Example: "3" enables scheduling for this category, while "0" leaves the flag
				// untouched.
				if(Integer.parseInt(localData) > 0){
					this.category.setScheduleEnabled(true);
				}
			}else if(localName.equalsIgnoreCase("ROSTERCOUNT")){
				if(Integer.parseInt(localData) > 0){
					this.category.setRosterEnabled(true);
				}
			}else if(localName.equalsIgnoreCase("IMAGECOUNT")){
				if(Integer.parseInt(localData) > 0){
					this.category.setImageGridEnabled(true);
				}
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		} finally {
			// Cleared even after an exception, so its text never carries into the next element.
			nodeData.setLength(0);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}
	
	public void setScheduleDisabled(boolean isScheduleDisabled) {
		this.isScheduleDisabled = isScheduleDisabled;
	}
	
	public boolean isScheduleDisabled() {
		return isScheduleDisabled;
	}
	
	public void setNewsDisabled(boolean isNewsDisabled) {
		this.isNewsDisabled = isNewsDisabled;
	}
	
	public boolean isNewsDisabled() {
		return isNewsDisabled;
	}
	
	public ArrayList<Category> getCategories() {
		return this.categories;
	}
	
	public ArrayList<Campus> getCampuses(){
		return this.campuses;
	}
}
