/*
 * SAX handler that collects the text of each TERMSOFUSE element into one list per CURRENTTERMS
 * block and returns the list of blocks. Nothing resets list, so parsing twice with the same
 * instance appends the second document's blocks to the first.
 */
package com.talredex.Straxis.Info.Parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class performs parsing of the feed obtained for termofuse feed
 * 
 */
public class TermofUseHandeler extends DefaultHandler {

  /**
   * Stays null until the first element starts, so getParsedData returns null before any parse.
   */
  private ArrayList<ArrayList<String>> list = null;

  private ArrayList<String> MODULE = null;

  private StringBuffer nodeData = new StringBuffer();

  /**
   * Returns the pasred Data
   * 
   * @return List of List of Strings
   */
  public ArrayList<ArrayList<String>> getParsedData() {

    return list;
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
      if (list == null) {
        list = new ArrayList<ArrayList<String>>();
      }

      // Matched case-sensitively; exceptions in every callback here are dropped silently.
      if (localName.equals("CURRENTTERMS")) {
        if (MODULE == null)
          MODULE = new ArrayList<String>();
      }
    } catch (Exception e) {

    }

  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    try {
      if (localName.equalsIgnoreCase("TERMSOFUSE")) {
        // The text is not trimmed, so it includes the whitespace buffered since the previous end
        // tag.
        MODULE.add((nodeData.toString()));
      }
      if (localName.equals("CURRENTTERMS")) {
        list.add(MODULE);
        MODULE = null;
      }

      nodeData.setLength(0);

    } catch (Exception e) {

    }

  }

  @Override
  public void characters(char[] ch, int start, int length) {
    try {
      nodeData.append(ch, start, length);
    } catch (Exception e) {

    }

  }

}
