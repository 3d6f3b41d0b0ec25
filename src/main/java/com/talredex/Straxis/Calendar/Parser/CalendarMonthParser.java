/*
 * Turns an XML month summary, read through SAX, into a list of days with their event counts. Each
 * DAY tag appends a new DayEventCount; text gathered by characters is trimmed at each closing tag,
 * with DATE parsed into the day's date and EVENTCOUNT into its count, and the buffer is emptied
 * after every closing tag. Failures are logged and parsing goes on, leaving that field as it was.
 */
package com.talredex.Straxis.Calendar.Parser;

import android.util.Log;

import com.talredex.Straxis.Calendar.Model.DayEventCount;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CalendarMonthParser extends DefaultHandler {

    private static final String TAG = "CalendarMonthParser";
    private StringBuffer nodeData = new StringBuffer();

    /**
     * Filled in document order, one entry per DAY tag, and never null.
     */
    private List<DayEventCount> activeDays;

    private DayEventCount dayEventCount;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);



    public CalendarMonthParser() {
        activeDays = new ArrayList<DayEventCount>();
    }


    // Start Element
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            if (localName.equalsIgnoreCase("DAY")) {
                dayEventCount = new DayEventCount();
                activeDays.add(dayEventCount);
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
            String localData = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("DATE")) {
                // Only the part before the first T is parsed as yyyy-MM-dd, so any time of day is
                // dropped.
                StringTokenizer st = new StringTokenizer(localData, "T");
                String dateString = st.nextToken();
                dayEventCount.setDate(sdf.parse(dateString));
            } else if (localName.equalsIgnoreCase("EVENTCOUNT")) {
                // A non-numeric count throws NumberFormatException, which is logged, leaving the
                // count as it was.
                dayEventCount.setCount(Integer.parseInt(localData));
            }

        } catch (Exception ex) {
            Log.e(TAG, "endElement", ex);
        } finally {
            // Cleared even after an exception, so leftover text never joins the next element's
            // value.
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
            // Text may arrive in several chunks, so it is appended until the closing tag.
            nodeData.append(ch, start, length);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), " :raised in characters()..."
                    + e.toString());
        }
    }

    public List<DayEventCount> getData() {
        Log.d("TAG", "" + activeDays.size());
        return activeDays;
    }
}
