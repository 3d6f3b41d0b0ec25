/*
 * Turns a current-conditions XML stream into a list of Station objects as a SAX handler. A STATION
 * start tag creates a Station named by its City attribute and appends it, and end tags of known
 * child elements then copy the collected text into the latest station. Element text builds up in
 * characters() and is cleared after each end tag. Read the result with getParsedData once parsing
 * has finished.
 */
package com.talredex.Straxis.Weather.Parser;

import android.util.Log;

import com.talredex.Straxis.Weather.Model.Station;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CurrentWeatherParser extends DefaultHandler 
{
	private List<Station> stations;
	private Station station;
	/**
	 * SAX may hand one element's text over in several characters() calls, so the pieces are
	 * appended here until the next end tag.
	 */
	private StringBuilder nodeData = new StringBuilder();
	
	public List<Station> getParsedData()
	{
		return stations;
	}
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException 
	{
		try
		{

			// Created on the first start tag of any kind, so a document with no STATION still
			// yields an empty list; before any tag, getParsedData returns null.
			if(stations == null)
			{
				stations = new ArrayList<Station>();
			}
			if (localName.equalsIgnoreCase("STATION")) 
			{

				station = new Station();
				
				//hard coded values are only for station!!
				station.setCity(atts.getValue("City"));
				stations.add(station);
			}

		}
		catch(Exception ex)
		{
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..."+ex.toString() );
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException 
	{
		try
		{
			// The buffer also holds whitespace left since the previous end tag; for a newline and
			// spaces followed by 21 inside TEMPERATURE, the trimmed value is "21".
			String nodeData =this.nodeData.toString().trim();
			if(localName.equalsIgnoreCase("TEMPERATURE"))
			{
				station.setTemperature(nodeData);
			}
			else
				if(localName.equalsIgnoreCase("RELATIVEHUMIDITY"))
				{
					station.setRelativeHumidity(nodeData);
				}
				else
					if(localName.equalsIgnoreCase("DEWPOINT"))
					{
						station.setDewpoint(nodeData);
					}
					else
						if(localName.equalsIgnoreCase("WINDSPEED"))
						{
							station.setWindSpeed(nodeData);
						}
						else
							if(localName.equalsIgnoreCase("SKYIMAGE"))
							{
								station.setSkyImage(nodeData);
							}
							else
								if(localName.equalsIgnoreCase("HEATINDEX"))
								{
									station.setHeatIndex(nodeData);
								}
								else
									if(localName.equalsIgnoreCase("WINDCHILL"))
									{
										station.setWindChill(nodeData);
									}
					this.nodeData.setLength(0);			
		}
		catch(Exception ex)
		{
			Log.e(getClass().getSimpleName(), " :rasied in endElement()..."+ex.toString() );
		}
	}
	
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		try
		{
		nodeData.append(ch, start, length);
		
		}
		catch(Exception ex)
		{
			Log.e(getClass().getSimpleName(), " :rasied in characters()..."+ex.toString() );
		}
	}
}
