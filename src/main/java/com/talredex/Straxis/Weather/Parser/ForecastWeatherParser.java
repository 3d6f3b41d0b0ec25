/*
 * Builds a list of DayForecast objects from forecast XML as a SAX handler. A FORECAST start tag
 * opens a new list, each newly numbered DAYn start tag appends a fresh DayForecast, and end tags
 * whose names contain known markers store the trimmed text in the current day. Text collects in
 * characters() and is cleared at each end tag handled without error.
 */
package com.talredex.Straxis.Weather.Parser;

import android.util.Log;

import com.talredex.Straxis.Weather.Model.DayForecast;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ForecastWeatherParser extends DefaultHandler 
{
private List<DayForecast> data;
private DayForecast dayForecast;
private StringBuilder nodeData = new StringBuilder();
/**
 * Highest day number that already has an entry; it rises by one per appended day.
 */
private int lastFetchedDay = 0;

public List<DayForecast> getParsedData()
{
	return data;
}

@Override
public void startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException 
{
	// A FORECAST element starts a fresh list and day count (a retry re-parses with this parser);
	// DAY elements before it would hit a null list.
	if(localName.equals("FORECAST"))
	{
		data = new ArrayList<DayForecast>();
		lastFetchedDay = 0;
	}
	if(localName.startsWith("DAY"))
	{
		// Only the single character after "DAY" is read, so the number runs 0 to 9; a non-digit
		// there throws out of this method, which has no catch.
		String dayCount = localName.substring(3, 4);
		int iDayCount   = Integer.parseInt(dayCount);
		// A day is appended only when its number passes the count: DAY1 with count 0 appends and
		// sets 1, so a later tag numbered 1 again keeps filling that same entry.
		if(iDayCount >lastFetchedDay)
		{
			dayForecast = new DayForecast();
			data.add(dayForecast);
			lastFetchedDay++;
			
		}
	}
	
}

@Override
public void endElement(String uri, String localName, String qName)
		throws SAXException 
{
	try
	{
		String nodeData =this.nodeData.toString().trim();
		// Names are matched by substring and tested in this order, so the first marker found in a
		// name decides the field.
		if(localName.contains("FCST_VALID_DAY"))
		{
			dayForecast.setDate(nodeData);
		}
		else
			if(localName.contains("DOW"))
			{
				dayForecast.setDayOfWeek(nodeData);
			}
			else
				if(localName.contains("HITMPF"))
				{
					dayForecast.setMaxTemp(nodeData);
				}
				else
					if(localName.contains("LOTMPF"))
					{
						dayForecast.setMinTemp(nodeData);
					}
					else
						if(localName.contains("POP"))
						{
							dayForecast.setPrecipitation(nodeData);
						}
						else
							if(localName.contains("SKY24"))
							{
								dayForecast.setSkyImage(nodeData);
							}
							else
								if(localName.contains("SUNRISE"))
								{
									dayForecast.setSunRise(nodeData);
								}
								else
									if(localName.contains("SUNSET"))
									{
										dayForecast.setSunSet(nodeData);
									}
			this.nodeData.setLength(0);			
	}
	catch(Exception ex)
	{
		Log.e(getClass().getSimpleName(), " :rasied in startElement()..."+ex.toString() );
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
		Log.e(getClass().getSimpleName(), " :raised in characters()..."+ex.toString() );
	}
}
}
