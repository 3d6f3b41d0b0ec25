package com.talredex.Straxis.Calendar;

import com.talredex.Straxis.Calendar.Model.Category;
import com.talredex.Straxis.Calendar.Model.Event;
import com.talredex.Straxis.Calendar.Model.EventMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Called by RetrieveEvent when events have been read, from the database or from the server.
 */
public interface CalendarFeedRetreivedListener {

	/**
	 * @param metadata the feed metadata (record count, date range, whether times are shown)
	 * @param events the events read
	 * @param categories the module's categories; may be null when the feed gave none
	 */
	public void onDataRetreived(EventMetadata metadata, List<Event> events, ArrayList<Category> categories);

	/**
	 * The server could not be reached or did not answer 200.
	 */
	public void onError(String errorMsg);

	/**
	 * The server answered but the feed held no events.
	 */
	public void onFeedEmpty();
}
