/*
 * Shows events in a list with a date header before each run of events, mixing two row types in one
 * adapter. findSectionCount walks the events in order and records in insertionPoints the adapter
 * position and date of each header. getCount, getItem, getItemViewType and isEnabled translate
 * positions through that map. add merges new events under a lock, rebuilds the map and notifies
 * the view. requiredDate holds the date of the last header written and is reset to initializedDate
 * before each rebuild.
 */
package com.talredex.Straxis.Calendar.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talredex.Straxis.Calendar.Model.Event;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;

public class EventAdapter extends BaseAdapter {

    private static final String TAG             = "EventAdapter";
    private Context             context;
    private List<Event>         items;
    /**
     * Adapter position of each header mapped to its date; keys are inserted in increasing order.
     */
    private LinkedHashMap<Integer, Date> insertionPoints = new LinkedHashMap<Integer, Date>();
    private final Object        lock            = new Object();
    private static final int    TYPE_SECTION = 0;
    private static final int    TYPE_TEXT    = 1;
    private Date startDate;
    private Calendar calendar;
    private Date requiredDate;
    private boolean isShowTime;
    private Date initializedDate;

    public EventAdapter(Context context, List<Event> items, Date startDate, boolean isShowTime, boolean requireSectionCount) {
        this.context = context;
        this.items = items;
        this.isShowTime = isShowTime;
        
        // The time fields are pinned (HOUR 12, AM_PM AM, minute and second 0). One day is then
        // taken off, so the first event dated later than that opens the first header.
        calendar = GregorianCalendar.getInstance();
        calendar.setTime(startDate);
        calendar.set(Calendar.HOUR, 12);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        this.startDate = calendar.getTime();
        
        calendar.setTime(this.startDate);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        initializedDate = calendar.getTime();
        requiredDate = calendar.getTime();
        // With requireSectionCount false the map stays empty until add runs, so rows show without
        // headers.
        if(requireSectionCount)
        findSectionCount(items, this.startDate);

    }

    @Override
    public int getViewTypeCount() {
        // Must match TYPE_SECTION and TYPE_TEXT, so the list only hands back a convertView
        // inflated from the same layout.
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, and positions move whenever the headers are rebuilt.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return (((insertionPoints != null)
                && insertionPoints.containsKey(position)) ? TYPE_SECTION : TYPE_TEXT);
    }

    @Override
    public boolean isEnabled(int position) {
        return ((insertionPoints == null) || !insertionPoints.containsKey(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return insertionPoints.size() + items.size();
    }

    @Override
    public Object getItem(int position) {
        Object toReturn = null;

        if ((insertionPoints != null) && insertionPoints.containsKey(position))
            toReturn = insertionPoints.get(position);
        else {
            // Each earlier header shifts items down one place: with headers at 0 and 3, position 4
            // has two before it and maps to items.get(2).
            int sectionsBefore = 0;

            for (int i = 0; i < position; i++) {
                if ((insertionPoints != null) && insertionPoints.containsKey(i))
                    sectionsBefore++;
            }

            // Positions past the end return null, which getView shows as an empty row.
            if ((position - sectionsBefore) < items.size())
                toReturn = items.get(position - sectionsBefore);
        }

        return toReturn;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = null;
        int type = getItemViewType(position);
        View rowView = null;

        switch (type) {
            case TYPE_SECTION:
                if (convertView == null) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.calendar_common_header, null);
                } else
                    rowView = convertView;

                TextView dayName = (TextView) rowView.findViewById(R.id.DayName);
                TextView eventDate = (TextView) rowView.findViewById(R.id.EventDate);
                Date date = (Date) getItem(position);
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                if (dayName != null)
                    dayName.setText(sdf.format(date));
                sdf = new SimpleDateFormat("MMM dd yyyy");
                if (eventDate != null)
                    eventDate.setText(sdf.format(date));
                break;
            case TYPE_TEXT:
                if (convertView == null) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.lazyevents_common_row, null);
                } else
                    rowView = convertView;
                TextView desc = (TextView) rowView.findViewById(R.id.CalendarEventDes);
                TextView name = (TextView) rowView.findViewById(R.id.CalendarEventTitle);
                TextView time = (TextView) rowView.findViewById(R.id.CalendarEventTime);
                if (this.getItem(position) != null) {
                    if (desc != null)
                        desc.setText(((Event) this.getItem(position)).getDescription());
                    if (name != null)
                        name.setText(((Event) this.getItem(position)).getTitle());
                    // An override longer than two characters wins. After that, an event time
                    // containing 00:00:00 shows the all-day string, and any other time shows the
                    // formatted date and time.
                    if(isShowTime && time != null){
                        time.setVisibility(View.VISIBLE);
                        String tim = Utils.getFormattedTime(((Event) this.getItem(position)).getDate(), ((Event) this.getItem(position)).getEventTime());
                        if(((Event) this.getItem(position)).getEventTimeOverride().length() > 2){
                            time.setText( ((Event) this.getItem(position)).getEventTimeOverride());  
                        }else {
                            if(((Event) this.getItem(position)).getEventTime().contains("00:00:00")){
                              time.setText( context.getString(R.string.all_day)); 
                            }else{
                                time.setText( tim);
                            }
                        }
                    }
                } else {
                    desc.setText("");
                    name.setText("");
                    time.setText("");
                }
                break;
        }
        return rowView;

    }

    /**
     * A header starts when an event's date is strictly later than the last header's date, compared
     * to the millisecond. It is stored at position + section because each earlier header pushes
     * the rows down one. For events dated D1, D1, D2, headers land at 0 and 3 and the events at 1,
     * 2 and 4. An event earlier than the last header gets no header of its own and sits under that
     * header.
     */
    private int findSectionCount(List<Event> items, Date startDate) {
        int section = 0;
        int position = 0;
        for (Event event : items) {
            
            if (event.getDate().after(requiredDate)) {
                insertionPoints.put(position + section, event.getDate());
                section++;
                requiredDate = event.getDate();
            }
            position++;

        }
        return section;
    }

    public void add(List<Event> events) {
        // Concurrent add calls run one at a time; the read methods do not take this lock.
        synchronized (lock) {
           
            if (events != null && !events.isEmpty()) {
                for (Event event : events) {
                    // Only events dated on or after the last header's date are added, so a day
                    // split over two pages keeps its later events; duplicates are found with
                    // contains, so they depend on Event.equals.
                    if (!event.getDate().before(requiredDate) && !items.contains(event)) {
                        Log.d(TAG, "Added " + event.getGuid());
                        items.add(event);
                    }
                }
                // Without this reset, findSectionCount would give no header to any event up to the
                // last header's date.
                requiredDate = initializedDate;
                insertionPoints.clear();
                findSectionCount(items, startDate);
                notifyDataSetChanged();
                notifyDataSetInvalidated();
            }

        }
    }

}
