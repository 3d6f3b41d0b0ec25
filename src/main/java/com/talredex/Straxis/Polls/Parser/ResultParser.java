/*
 * Builds a single Poll holding options and vote results from a poll-results XML document as a SAX
 * handler. Start tags create the poll, options and results, taking ids from the id attribute. End
 * tags fill in text values from the nodeData buffer. Options and results are appended to lists
 * that span the whole parse, and the closing OPTIONS and RESULTS tags hand those lists to the
 * poll. Errors are logged and swallowed, so a bad element is skipped and parsing continues.
 */
package com.talredex.Straxis.Polls.Parser;

import android.util.Log;

import com.talredex.Straxis.Polls.Model.Option;
import com.talredex.Straxis.Polls.Model.Poll;
import com.talredex.Straxis.Polls.Model.Result;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResultParser extends DefaultHandler {

	private StringBuffer nodeData = new StringBuffer();
	private Poll resultPoll = null;
	private Option option = null;
	private Result result = null;
	/**
	 * These lists span the whole document, so options from every OPTIONS block gather into one
	 * list.
	 */
	private ArrayList<Option> options = new ArrayList<Option>();
	private ArrayList<Result> results = new ArrayList<Result>();
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) 
	throws SAXException {
		try{

			// The null check keeps the first poll, so a repeated POLLRESULTS tag does not discard
			// data already parsed.
			if(localName.equalsIgnoreCase("POLLRESULTS") && resultPoll == null){
				resultPoll = new Poll();
			}
			else if(localName.equalsIgnoreCase("OPTION")){
				option = new Option();
				option.setId(atts.getValue("id"));
			}
			else if(localName.equalsIgnoreCase("RESULT")){
				result = new Result();
				// Unlike the question parser, the id is stored untrimmed.
				result.setId(atts.getValue("id"));
			}
		}
		catch(Exception e){
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		try{

			if(localName.equalsIgnoreCase("TEXT")){
				// If TEXT closes before any POLLRESULTS has opened, resultPoll is null, and the
				// value is logged as an error and dropped.
				resultPoll.setText(nodeData.toString().trim());
			}
			else if(localName.equalsIgnoreCase("ISERVGUID")){
				resultPoll.setiServGUID(nodeData.toString().trim());
			}
			else if(localName.equalsIgnoreCase("OPTION")){
				option.setValue(nodeData.toString().trim());
				// The option is added only when it closes, after its value is set.
				options.add(option);
			}
			else if(localName.equalsIgnoreCase("OPTIONS")){
				resultPoll.setOptions(options);
			}
			else if(localName.equalsIgnoreCase("RESULT")){
				Log.d("ResultParser","result count "+nodeData.toString().trim());
				// A non-numeric or empty count throws; the catch then skips the add.
				result.setVoteCount(Integer.parseInt(nodeData.toString().trim()));
				results.add(result);
			}
			else if(localName.equalsIgnoreCase("RESULTS")){
				resultPoll.setResults(results);
			}
		}catch(Exception e){
			Log.e(getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
		}finally{
			// Cleared even after an exception, so that text never carries into the next element.
			nodeData.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try{
			nodeData.append(ch, start, length);
		}
		catch(Exception e){
			Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}

	/**
	 * Returns null when the document had no POLLRESULTS element.
	 */
	public Poll getResultPoll()
	{
		return resultPoll;

	}

}
