/*
 * Builds a MapFeed from a SAX parse of the map XML. startElement creates the Buildings container
 * from a BUILDINGS tag, appends a Campus for each CAMPUS tag and adds a Building to the current
 * campus for each BUILDING tag. characters collects element text, and endElement hands that text
 * to parseForBuilding, which fills fields of the most recently started Building. The current
 * campus, the current building and the isInBuildings flag are state shared across callbacks, so
 * elements are attached by document order rather than by explicit references. getMapFeed returns
 * the result once parsing ends.
 */
package com.talredex.Straxis.XCampusMap.Parser;

import android.util.Log;

import com.talredex.Straxis.XCampusMap.Model.Building;
import com.talredex.Straxis.XCampusMap.Model.Campus;
import com.talredex.Straxis.XCampusMap.Model.MapFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MapFeedParser extends DefaultHandler {

	// information container
	private MapFeed.Buildings buildings;
	private Campus campus;
	private Building building;
	private MapFeed mapFeed = new MapFeed();
	private boolean isInBuildings;
	/**
	 * Accumulates character data for the element that is about to close, since SAX may deliver one
	 * text node in several characters calls; endElement empties it after each element.
	 */
	private StringBuffer nodeData = new StringBuffer();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		try {
			if (localName.equalsIgnoreCase("BUILDINGS")) {
				buildings = new MapFeed.Buildings();
				mapFeed.setBuildings(buildings);
				buildings.setDefaultView(attributes
						.getValue("defaultview"));
				// Pins are enabled only when showallpins equals "1", ignoring case; when the
				// attribute is missing or has any other value, the flag keeps its default of
				// false.
				if (attributes.getValue("showallpins") != null
						&& attributes.getValue(
								"showallpins")
								.equalsIgnoreCase("1")) {
					buildings.setPinsEnabled(true);
				}

				isInBuildings = true;
			} else if (localName.equalsIgnoreCase("CAMPUS")) {
				// CAMPUS and BUILDING tags are handled only after a BUILDINGS start tag has set
				// isInBuildings.
				if (isInBuildings) {
					campus = new Campus();
					campus.setName(attributes.getValue(
							"name").trim());
					campus.setId(attributes
							.getValue("id").trim());

					campus.setDefault(attributes.getValue(
							"default").equalsIgnoreCase(
							"1"));

					campus.setCenterLatitude(attributes
							.getValue("centerlatitude"));
					campus.setCenterLongitude(attributes
							.getValue("centerlongitude"));
					buildings.addToCampus(campus);
				}

			} else if (localName
					.equalsIgnoreCase("BUILDING")) {
				if (isInBuildings) {
					building = new Building();
					building.setId(attributes.getValue(
							"id").trim());
					// The building is attached to whichever campus was started last, so BUILDING
					// elements must come after their CAMPUS in the document.
					campus.addToBuildings(building);
				}
			}
		} catch (Exception e) {
			// Any exception is logged here, and parsing goes on with the next callback.
			Log.e(getClass().getSimpleName(),
					" :raised in startElement()..." + e.toString());
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			String localData = "";
			// The trimmed text of the closing element, e.g. "  Main Hall \n" becomes "Main Hall".
			localData = nodeData.toString().trim();
			if (isInBuildings) {
				parseForBuilding(localName, localData);
			}
			// Leaving BUILDINGS stops later text from being routed to parseForBuilding.
			if (localName.equals("BUILDINGS")) {
				isInBuildings = false;
			}
			// Emptying the buffer after every end tag keeps the text of one element from running
			// into the next.
			nodeData.setLength(0);
		} catch (Exception e) {

		}
	}

	/**
	 * Maps a closed child element name, ignoring case, to the matching setter on the current
	 * building. Any other name, including CAMPUS and BUILDING themselves, is ignored.
	 */
	private void parseForBuilding(String localName, String localData) {
		if (localName.equalsIgnoreCase("ISERVGUID")) {
			building.setiServGUID(localData.trim());
		} else if (localName
				.equalsIgnoreCase("BUILDINGNAME")) {		
			building.setName(localData.trim());
		} else if (localName
				.equalsIgnoreCase("ADDRESS1")) {
			building.setAddress1(localData.trim());
		} else if (localName
				.equalsIgnoreCase("ADDRESS2")) {
			building.setAddress2(localData.trim());
		} else if (localName.equalsIgnoreCase("CITY")) {
			building.setCity(localData.trim());
		} else if (localName.equalsIgnoreCase("STATE")) {
			building.setState(localData.trim());
		} else if (localName.equalsIgnoreCase("ZIP")) {
			building.setZip(localData.trim());
		} else if (localName
				.equalsIgnoreCase("LATITUDE")) {
			building.setLatitude(localData.trim());
		} else if (localName
				.equalsIgnoreCase("LONGITUDE")) {
			building.setLongitude(localData.trim());
		} else if (localName
				.equalsIgnoreCase("DESCRIPTION")) {
			building.setDescription(localData.trim());
		} else if (localName.equalsIgnoreCase("IMAGE")) {
			building.setImageURL(localData.trim());
		} else if (localName
				.equalsIgnoreCase("CREATEDON")) {
			building.setCreatedOn(localData.trim());
		}

	}

	public MapFeed getMapFeed() {
		return mapFeed;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(),
					" :raised in characters()..." + e.toString());
		}

	}

}
