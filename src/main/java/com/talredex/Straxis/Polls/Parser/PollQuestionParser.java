/*
 * Builds a Polls object from poll XML as a SAX handler. A POLL start tag creates a Poll and an
 * OPTION start tag creates an Option attached to the current poll. characters collects element
 * text into nodeData, and endElement assigns it to text, publication date, GUID or option value
 * according to the closing tag. Tag names are compared case-insensitively, and exceptions are
 * printed rather than thrown, so parsing carries on.
 */
package com.talredex.Straxis.Polls.Parser;

import com.talredex.Straxis.Polls.Model.Option;
import com.talredex.Straxis.Polls.Model.Poll;
import com.talredex.Straxis.Polls.Model.Polls;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PollQuestionParser extends DefaultHandler{

	public Polls polls = new Polls();
	private Poll poll;
	private Option option;
	private StringBuffer nodeData = new StringBuffer();


	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) 
			throws SAXException {
		try{

			if(localName.equalsIgnoreCase("POLL"))
			{
				poll = new Poll();
				// The poll is added as soon as it opens, so later elements fill it in place
				// through the poll field.
				polls.insertQuestions(poll); 

			}
			if(localName.equalsIgnoreCase("OPTION"))
			{
				option = new Option();
				// If the id attribute is absent, trim throws, the option is never attached, and
				// its later value is set on a detached object.
				option.setId(atts.getValue("id").trim());
				poll.insertOption(option);
			}
		}
		catch(Exception e){e.printStackTrace();}	

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		try{
			if(localName.equalsIgnoreCase("TEXT")){
				poll.setText(nodeData.toString().trim());
			}
			else if(localName.equalsIgnoreCase("PubDate")){
				poll.setPubDate(nodeData.toString().trim());
			}
			else if(localName.equalsIgnoreCase("ISERVGUID")){
				poll.setiServGUID(nodeData.toString().trim());
			}
			else if(localName.equalsIgnoreCase("OPTION")){
				option.setValue(nodeData.toString().trim());
			}

			// Clearing after every closing tag, handled or not, keeps whitespace and ignored text
			// out of the next value.
			nodeData.setLength(0);
		}catch(Exception e){e.printStackTrace();}

	}
	
	
	
	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		try{
			// SAX may split one element's text across several calls, so pieces are appended and
			// not assigned.
			nodeData.append(ch, start, length);
		}
		catch(Exception e){e.printStackTrace();}
	}

	public Polls getPolls()
	{
		return polls;
	}

}
