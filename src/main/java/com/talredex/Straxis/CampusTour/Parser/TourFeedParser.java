/*
 * SAX handler that builds the shared feed object from XML. startElement creates an object for each
 * container tag and links it into its parent, characters collects text, and endElement sends each
 * closed leaf tag to a helper picked by boolean flags that record which block is open. endElement
 * tests those flags in a fixed order (welcome, tour, place, address, waypoint), so a shared leaf
 * name such as TITLE or LATITUDE goes to whichever object the first true flag selects. A failure
 * while handling one end tag is logged and that tag is skipped, and parsing carries on.
 */
package com.talredex.Straxis.CampusTour.Parser;

import android.util.Log;

import com.talredex.Straxis.CampusTour.Model.Place;
import com.talredex.Straxis.CampusTour.Model.Tour;
import com.talredex.Straxis.CampusTour.Model.TourFeed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TourFeedParser extends DefaultHandler {
	private static final String TAG = "TourFeedParser";

	/**
	 * Starts as the shared instance; the CAMPUSTOUR start tag fetches it again, so a destroy
	 * between building the handler and parsing is picked up.
	 */
	private TourFeed campusTourFeed = TourFeed.getInstance(); // parsing campus tour summary
	private TourFeed.WelcomeDescription welcomeDescription;
	private ArrayList<Tour> tours;
	private Tour tour;
	private ArrayList<Place> places;
	private ArrayList<Tour.WayPoint> wayPoints;
	private Tour.WayPoint wayPoint;
	private Place place;
	private Place.Address address;

	/**
	 * Context flags that pick the helper for a closed leaf tag; several can be true at once, and
	 * endElement acts only on the first true one in its check order.
	 */
	private boolean inWelcome;
	private boolean inTour;
	private boolean inPlace;
	private boolean inAddress;
	private boolean inWayPoint;

	/**
	 * Text collected since the last end tag; cleared after every end tag so each leaf sees only
	 * the text that follows the previous end tag.
	 */
	private StringBuilder nodeData = new StringBuilder();

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.equals("CAMPUSTOUR")) {
			campusTourFeed = TourFeed.getInstance();
		} else if (localName.equals("WELCOME")) {
			welcomeDescription = new TourFeed.WelcomeDescription();
			inWelcome = true;
		} else if (localName.equals("TOURS")) {
			tours = new ArrayList<Tour>();
			campusTourFeed.setTours(tours);
		} else if (localName.equals("TOUR")) {
			// Requires an earlier TOURS tag, since the tours list is only created there.
			tour = new Tour();
			tours.add(tour);
			inTour = true;
		} else if (localName.equals("PLACES")) {
			// Tour-level leaf fields stop here: after PLACES opens, leaves inside this tour no
			// longer reach parseTour.
			inTour = false;
			places = new ArrayList<Place>();
			tour.setPlaceList(places);
		} else if (localName.equals("PLACE")) {
			inPlace = true;
			place = new Place();
			places.add(place);
		} else if (localName.equals("ADDRESS")) {
			// The place flag is paused so address leaves such as CITY go to parseAddress instead
			// of parsePlace, then restored when ADDRESS closes.
			inPlace = false;
			address = new Place.Address();
			inAddress = true;
		}else if(localName.equals("WAYPOINTS")){
			// Waypoints attach to the most recently opened TOUR.
			wayPoints = new ArrayList<Tour.WayPoint>();
			tour.setWaypoints(wayPoints);
		}else if(localName.equals("WAYPOINT")){
			// This flag stays true across every WAYPOINT and is cleared only when WAYPOINTS
			// closes.
			inWayPoint = true;
			wayPoint = new Tour.WayPoint();
			wayPoints.add(wayPoint);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			// STARTIMAGE is checked before any flag, so it is stored wherever it appears.
			if (localName.equals("STARTIMAGE")) {
				campusTourFeed.setStartImage(nodeData.toString().trim());
			} else if (inWelcome) {
				parseWelcomeDescription(welcomeDescription, nodeData, localName);

			} else if (inTour) {
				parseTour(tour, nodeData, localName);
			} else if (inPlace) {
				parsePlace(place, nodeData, localName);
			} else if (inAddress) {
				parseAddress(address, nodeData, localName);
			}else if(inWayPoint){
				parseWayPoint(wayPoint,nodeData,localName);
			}

			// Runs after the routing above, so the ADDRESS end tag is first offered to
			// parseAddress, which ignores it, and only then is the address attached and place
			// context restored.
			if (localName.equals("ADDRESS")) {
				inAddress = false;
				place.setAddress(address);
				inPlace = true;
			}
			if (localName.equals("PLACE")) {
				inPlace = false;
			}
			if(localName.equals("WAYPOINTS")){
				inWayPoint = false;
			}

			nodeData.setLength(0); // clearing
		} catch (Exception e) {
			Log.e(TAG, " :rasied in endElement()..." + e.toString());
			nodeData.setLength(0); // clearing
		}

	}

	private void parseWayPoint(Tour.WayPoint wayPoint, StringBuilder nodeData,
			String localName) {
		if(localName.equals("LATITUDE")){
			// parseDouble throws on non-numeric text, which endElement catches and logs.
			wayPoint.latitude=Double.parseDouble(nodeData.toString().trim());
		}else if(localName.equals("LONGITUDE")){
			wayPoint.longitude=Double.parseDouble(nodeData.toString().trim());
		}
		
	}

	private void parseAddress(Place.Address address, StringBuilder nodeData,
			String localName) {
		if (localName.equals("ADDRESS1")) {
			address.setAddress1(nodeData.toString().trim());
		} else if (localName.equals("ADDRESS2")) {
			address.setAddress2(nodeData.toString().trim());
		} else if (localName.equals("CITY")) {
			address.setCity(nodeData.toString().trim());
		} else if (localName.equals("STATE")) {
			address.setState(nodeData.toString().trim());
		} else if (localName.equals("ZIPCODE")) {
			address.setZipcode(nodeData.toString().trim());
		}
	}

	private void parsePlace(Place place, StringBuilder nodeData,
			String localName) {
		if (localName.equals("NAME")) {
			place.setName(nodeData.toString().trim());
		} else if (localName.equals("DESCRIPTION")) {
			place.setDescription(nodeData.toString().trim());
		} else if (localName.equals("LATITUDE")) {
			place.setLatitude(Double.parseDouble(nodeData.toString().trim()));
		} else if (localName.equals("LONGITUDE")) {
			place.setLongitude(Double.parseDouble(nodeData.toString().trim()));
		} else if (localName.equals("ISERVGUID")) {
			place.setGuid(nodeData.toString().trim());
		} else if (localName.equals("VIDEOLINK")) {
			place.setVideoLink(nodeData.toString().trim());
		} else if (localName.equals("AUDIOLINK")) {
			place.setAudioLink(nodeData.toString().trim());
		} else if (localName.equals("IMAGELINK")) {
			place.setImageLink(nodeData.toString().trim());
		} else if (localName.equals("PHONE")) {
			place.setPhone(nodeData.toString().trim());
		}
	}

	private void parseTour(Tour tour, StringBuilder nodeData, String localName) {
		if (localName.equals("TITLE")) {
			tour.setTitle(nodeData.toString().trim());
		} else if (localName.equals("SUBTITLE")) {
			tour.setSubtitle(nodeData.toString().trim());
		} else if (localName.equals("LATITUDE")) {
			tour.setCentreLatitude(Double.parseDouble(nodeData.toString()
					.trim()));
		} else if (localName.equals("LONGITUDE")) {
			tour.setCentreLongitude(Double.parseDouble(nodeData.toString()
					.trim()));
		} else if (localName.equals("ISERVGUID")) {
			tour.setGuid(nodeData.toString().trim());
		} else if (localName.equals("ZOOMLEVEL")) {
			// parseInt rejects a decimal such as "15.5", so the zoom level then stays 0.
			tour.setZoomLevel(Integer.parseInt(nodeData.toString().trim()));
		} else if (localName.equals("IMAGENAME")) {
			tour.setImageName(nodeData.toString().trim());
		}

	}

	private void parseWelcomeDescription(
			TourFeed.WelcomeDescription welcomeDescription,
			StringBuilder nodeData, String localName) {
		if (localName.equals("TITLE")) {
			welcomeDescription.setTitle(nodeData.toString().trim());
		} else if (localName.equals("SUBTITLE")) {
			welcomeDescription.setSubTitle(nodeData.toString().trim());
		} else if (localName.equals("TEXT")) {
			welcomeDescription.setText(nodeData.toString().trim());
		} else if (localName.equals("IMAGELINK")) {
			welcomeDescription.setImageLink(nodeData.toString().trim());
		} else if (localName.equals("IMAGENAME")) {
			welcomeDescription.setImageName(nodeData.toString().trim());
		} else if (localName.equals("WELCOME")) {
			campusTourFeed.setWelcomeDescription(welcomeDescription);
			inWelcome = false;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {

		try {
			// SAX may deliver one element's text in several chunks, so each chunk is appended
			// rather than assigned.
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(TAG, " :raised in characters()..." + e.toString());
		}

	}

}
