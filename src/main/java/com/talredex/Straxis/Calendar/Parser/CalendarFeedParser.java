/*
 * Builds a list of calendar events, optional feed metadata and an optional category list from XML
 * read through SAX. startElement creates the current Event, Category, metadata object or category
 * list as their tags open; characters gathers text into a shared buffer; endElement trims that
 * text, stores it on the current object its closing tag belongs to, then empties the buffer. Tag
 * names are compared without regard to case. A failure inside a handler is logged and swallowed,
 * so parsing goes on and the affected field stays unset. The events list is made once, so reusing
 * the handler adds to the same list.
 */
package com.talredex.Straxis.Calendar.Parser;

import android.text.format.Time;
import android.util.Log;

import com.talredex.Straxis.Calendar.Model.Category;
import com.talredex.Straxis.Calendar.Model.Event;
import com.talredex.Straxis.Calendar.Model.EventMetadata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CalendarFeedParser extends DefaultHandler {

    private static final String TAG = "CalendarFeedParser";

    /**
     * Created in the constructor, so getData never returns null; metaData and categories stay null
     * unless their tags appear.
     */
    private List<Event> events;
    private EventMetadata metaData;
    private ArrayList<Category> categories;

    /**
     * The objects currently being filled; closing tags write into them.
     */
    private Event event;
    private Category category;
    private StringBuffer nodeData = new StringBuffer();
    /**
     * Parses only the date part before the T; the US locale keeps parsing independent of the
     * device language.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);



    Time time = new Time();


    public CalendarFeedParser() {

        events = new ArrayList<Event>();

    }


    /*

    ### Events parsing start

     */


    // Start Element
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            if (localName.equalsIgnoreCase("EVENT")) {
                event = new Event();
                events.add(event);
                // Reset so a CATEGORYID inside this event is written to the event, not to the last
                // parsed Category.
                category = null;
            } else if (localName.equalsIgnoreCase("METADATA")) {
                metaData = new EventMetadata();
            } else if (localName.equalsIgnoreCase("CATEGORIES")) {
                categories = new ArrayList<Category>();
            } else if (localName.equalsIgnoreCase("CATEGORY")) {
                category = new Category();
                // categories exists only after a CATEGORIES tag; a CATEGORY outside one throws
                // here and is only logged.
                categories.add(category);
            }

        } catch (Exception ex) {
            Log.e(TAG, "startElement", ex);
        }

    }
    // Start Element

    // End Element
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
           // Text before a child's opening tag stays in the buffer and joins the child's text, so
           // trimming removes that whitespace.
           String localData = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("RECORDCOUNT")) {
                metaData.setRecordCount(Integer.parseInt(localData));
            } else if (localName.equalsIgnoreCase("MINDATE")) {
                // For a value of the form yyyy-MM-ddTHH:mm:ss the first token is the date part;
                // the time is dropped for MINDATE and MAXDATE.
                StringTokenizer st = new StringTokenizer(localData, "T");
                String dateString = st.nextToken();
                metaData.setMinDate(sdf.parse(dateString));
            } else if (localName.equalsIgnoreCase("MAXDATE")) {
                StringTokenizer st = new StringTokenizer(localData, "T");
                String dateString = st.nextToken();
                metaData.setMaxDate(sdf.parse(dateString));
            } else if (localName.equalsIgnoreCase("SHOWTIME")) {
                metaData.setShowTime(localData.equalsIgnoreCase("true"));
            } else if (localName.equalsIgnoreCase("CATEGORYNAME")) {
                if (category != null)
                    category.setName(localData);
            } else if (localName.equalsIgnoreCase("CATEGORYID")) {
                // Stored on both the current category and the current event when each exists.
                if (category != null)
                    category.setId(localData);
                if (event != null)
                    event.setCategoryId(localData);
            } else if (localName.equalsIgnoreCase("TITLE"))
                event.setTitle(localData);
            else if (localName.equalsIgnoreCase("DESCRIPTION"))
                event.setDescription(localData);
            else if (localName.equalsIgnoreCase("LINK"))
                event.setUrl(localData);
            else if (localName.equalsIgnoreCase("LOCATION"))
                event.setLocation(localData);
            else if (localName.equalsIgnoreCase("EVENTTIMEOVERRIDE"))
                event.setEventTimeOverride(localData);
            else if (localName.equalsIgnoreCase("EVENTDATE")) {
                // The second token becomes the event time as raw text; if the value has no T, the
                // date is set, then nextToken throws and the time stays unset.
                StringTokenizer st = new StringTokenizer(localData, "T");
                String dateString = st.nextToken();
                event.setDate(sdf.parse(dateString));
                String timeString = st.nextToken();
                event.setEventTime(timeString);

            } else if (localName.equalsIgnoreCase("PUBDATE")) {

                StringTokenizer st = new StringTokenizer(localData, "T");
                String dateString = st.nextToken(); // Date
                event.setPubDate(sdf.parse(dateString));

                String timeString = st.nextToken(); // Time
                event.setPubTime(timeString);

            }
            else if (localName.equalsIgnoreCase("ISERVGUID"))
                event.setGuid(localData);

        } catch (Exception ex) {
            Log.e(TAG, "endElement", ex);
        } finally {
            // Cleared even after an exception, so stale text never carries into the next
            // element's value.
            nodeData.setLength(0);
        }
    }
    // End Element

    /*
     * Node data
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        try {
            // SAX may split one element's text over several calls, so chunks are appended until
            // the closing tag.
            nodeData.append(ch, start, length);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), " :raised in characters()..."
                    + e.toString());
        }
    }

    // Get Data will return the list of Event objects
    public List<Event> getData() {
        return events;
    }

    public EventMetadata getMetaData() {
        // Null if the feed had no METADATA element.
        return metaData;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }
}
