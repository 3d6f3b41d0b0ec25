/*
 * Shows current weather conditions in a header panel and a scrolling list of daily forecasts. Each
 * onResume calls retreiveFeed, which either starts one DownloadOrRetreiveTask that fills the
 * current and forecast parsers or, when both already hold data, calls onFeedRetrevied directly.
 * onFeedRetrevied then shows a no-data or no-network dialog, or calls setList, which fills the
 * header from the first station and binds the forecast list to ForeCastAdapter. Both parsers are
 * activity fields kept across resumes and read by the header code and by the adapter. The header
 * and list stay invisible until data has been bound.
 */
package com.talredex.Straxis.Weather.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.DownloadTaskItem;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.Weather.Model.DayForecast;
import com.talredex.Straxis.Weather.Model.Station;
import com.talredex.Straxis.Weather.Parser.CurrentWeatherParser;
import com.talredex.Straxis.Weather.Parser.ForecastWeatherParser;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

/**
 * Activity to show weather info -- both current and forecast.
 */
public class Weather extends BaseFrameActivity implements OnFeedRetreivedListener{
	protected static final String TAG = "Weather";
	private ListView listView;
	private RelativeLayout headerLayout;
	
	private TextView country_name;
	private TextView temperature;
	private TextView sunRise;
	private TextView sunSet;
	private TextView humidity;
	private TextView heatIndex;
	private TextView indexLabel;
	private TextView windspeed;

	private ImageView sun;
	private DownloadOrRetreiveTask downloadTask;
	/**
	 * Created once per activity instance, so data parsed on an earlier resume is still here on the
	 * next one and lets retreiveFeed skip the download.
	 */
	private ForecastWeatherParser forecastParser = new ForecastWeatherParser();
	private CurrentWeatherParser currentWeatherParser = new CurrentWeatherParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.weather_weather_main);
		
		// Setting the activity title
		String title = getIntent().getStringExtra("Title");
		// Falls back to the built-in title string when the launching intent carries no "Title"
		// extra.
		if(title == null)
		    title = getString(R.string.Title);
		
		setActivityTitle(title);
		headerLayout = (RelativeLayout)findViewById(R.id.header);
		// Hidden until setCurrentWeatherInfo finds at least one parsed station.
		headerLayout.setVisibility(View.INVISIBLE);

		listView = (ListView) findViewById(R.id.list);
		listView.setFocusableInTouchMode(false);
		listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// The list losing focus hands focus state to bb only when bb.hasFocus() is
					// true; gaining focus calls bb.refreshView instead.
					if (bb.hasFocus()) {
						bb.onFocusChanged(true);
						Log.i(TAG, "Weather Focus from List");
					}
				} else {
					bb.refreshView();
				}
			}
		});

		Utils.enableFocusToList(this, listView);
		// Hidden until setForecastWeatherInfo binds an adapter.
		listView.setVisibility(View.INVISIBLE);

        heatIndex = (TextView) findViewById(R.id.heat_index);
        indexLabel = (TextView) findViewById(R.id.index);
        humidity = (TextView) findViewById(R.id.humidity_value);
        windspeed = (TextView) findViewById(R.id.windspeed_text);
		
		temperature = (TextView) findViewById(R.id.temp);
		country_name = (TextView)findViewById(R.id.count_name);
		sun = (ImageView)findViewById(R.id.sun_icon);
		sunRise = (TextView)findViewById(R.id.rise_value);
		sunSet = (TextView)findViewById(R.id.set_value);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just on creation, so returning to the screen rebinds the views
		// from cached parser data or downloads again.
		retreiveFeed();
	}

	private void setList() {
		// Called only after onFeedRetrevied has checked that the forecast list is non-empty, which
		// the sunrise and sunset lookups in setCurrentWeatherInfo rely on.
		setCurrentWeatherInfo();
		setForecastWeatherInfo();
		
		country_name.requestFocus();
	}

	private void setCurrentWeatherInfo() {
		// Only the first station is used; with an empty list the header keeps its previous state
		// and stays invisible on first load.
		if(!currentWeatherParser.getParsedData().isEmpty()) {
			Station station = currentWeatherParser.getParsedData().get(0);
			String windChillTemp = station.getWindChill();
            String heatIndexTemp = station.getHeatIndex();
            String dewPointTemp = station.getDewpoint();
            
            
            try {
                int currentTemp = Integer.parseInt(station.getTemperature());
                
                
                // The integer temperature picks the index shown: "45" shows wind chill, "85" shows
                // heat index, and "72" falls through to dew point; the boundaries 50 and 80 belong
                // to the wind chill and heat index branches.
                if(currentTemp <= 50) {
                    //-------------------- If temperature is below 50 show Windchill. --------------------------------------
                    if(windChillTemp.equalsIgnoreCase("-") || windChillTemp.equalsIgnoreCase(""))
                        heatIndex.setText(R.string.notavailable);
                    else
                        heatIndex.setText(windChillTemp + "\u00B0");
                    indexLabel.setText(R.string.windchill);
                } else if(currentTemp >= 80) {
                    //-------------------- If Temperature is above 80 show HeatIndex --------------------------------------
                    if(heatIndexTemp.equalsIgnoreCase("-") || heatIndexTemp.equalsIgnoreCase(""))
                        heatIndex.setText(R.string.notavailable);
                    else
                        heatIndex.setText(heatIndexTemp + "\u00B0");
                    indexLabel.setText(R.string.heatindex);
                } else {
                    //-------------------- If Temperature Between 50 and 80 show DewPoint --------------------------------------
                    if(dewPointTemp.equalsIgnoreCase("-") || dewPointTemp.equalsIgnoreCase(""))
                        heatIndex.setText(R.string.notavailable);
                    else
                        heatIndex.setText(dewPointTemp + "\u00B0");
                    indexLabel.setText(R.string.dewpoint);
                }
                
                temperature.setText(currentTemp + "\u00B0");
            } catch (NumberFormatException ex) {
                // If there is any error in temperature data.
                temperature.setText(R.string.notavailable);
                // A non-numeric temperature leaves the value as not available but still labels it
                // dew point, so the label never stays blank.
                heatIndex.setText(R.string.notavailable);
                indexLabel.setText(R.string.dewpoint);
            }
            
            // Both "-" and an empty string are treated as missing values.
            if(station.getRelativeHumidity().equalsIgnoreCase("-") || station.getRelativeHumidity().equalsIgnoreCase(""))
                humidity.setText(R.string.notavailable);
            else
                humidity.setText(station.getRelativeHumidity() + "%");
            
            if(station.getWindSpeed().equalsIgnoreCase("-") || station.getWindSpeed().equalsIgnoreCase(""))
                windspeed.setText(R.string.notavailable);
            else
                windspeed.setText(station.getWindSpeed());
            
			country_name.setText(station.getCity());
			sun.setBackgroundResource(calcImageId(station.getSkyImage()));
			// Sunrise and sunset come from the first forecast day, not from the station record.
			sunRise.setText(forecastParser.getParsedData().get(0).getSunRise());
			sunSet.setText(forecastParser.getParsedData().get(0).getSunSet());
			headerLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setForecastWeatherInfo() {
		// The adapter receives the parser's list itself, and its row count is fixed when it is
		// created.
		listView.setAdapter(new ForeCastAdapter(this,
				R.layout.weather_weather_row, forecastParser.getParsedData()));
		listView.setVisibility(View.VISIBLE);		
	}

	private void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		
		// A download starts when the forecast list is null or empty, or when the current list is
		// null; an empty but non-null current list alone does not trigger one.
		if ((forecastParser.getParsedData() == null || forecastParser
				.getParsedData().size() == 0) || currentWeatherParser.getParsedData() == null) {
			String urlToCurrentWeather = Utils.buildFeedUrl(this, R.string.weatherCurrentFeed);
			String urlToWeatherForecast = Utils.buildFeedUrl(this, R.string.weatherForecastFeed);
			// Each item pairs a tag, a built feed URL and the parser that receives the data; both
			// items run in one task that reports back to this activity.
			DownloadTaskItem weatherCurrentFeed = new DownloadTaskItem(this,"WeatherCurrent",null, urlToCurrentWeather,currentWeatherParser, true);
			DownloadTaskItem weatherForecastFeed = new DownloadTaskItem(this,"WeatherForecast",null, urlToWeatherForecast,forecastParser, true);

			ArrayList<DownloadTaskItem> tasks = new ArrayList<DownloadTaskItem>();
			tasks.add(weatherCurrentFeed);
			tasks.add(weatherForecastFeed);

			downloadTask = new DownloadOrRetreiveTask(tasks, this);
			downloadTask.execute();
		
		} else {
			// Cached data is handled through the same success path as a finished download.
			onFeedRetrevied(HttpStatus.SC_OK);
		}
	}

	@Override
	public void onFeedRetrevied(int status) {
		// Any status other than 200 shows DIALOG_NO_NET. A 200 whose parsed data is null or empty shows
		// DIALOG_NO_DATA instead.
		if (status == HttpStatus.SC_OK) {
			if (currentWeatherParser.getParsedData() == null
					|| forecastParser.getParsedData() == null
					|| forecastParser.getParsedData().size() == 0) {
				progressBar.setVisibility(View.INVISIBLE);
				showDialog(DIALOG_NO_DATA);
			} else {
				// An empty current list still reaches setList here, so the forecast list shows
				// while the header stays hidden.
				setList();
				progressBar.setVisibility(View.INVISIBLE);
			}

		} else {
			progressBar.setVisibility(View.INVISIBLE);
			showDialog(DIALOG_NO_NET);
		}
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// Tapping OK on the no-data dialog retries; with empty data the check in retreiveFeed
		// starts a new download.
		retreiveFeed();
	}

	private class ForeCastAdapter extends ArrayAdapter<DayForecast> {
		private int listSize;
		private int resourceID;

		public ForeCastAdapter(Context context, int textViewResourceId,
				List<DayForecast> objects) {
			super(context, textViewResourceId, objects);

			resourceID = textViewResourceId;
			// Row count is a snapshot of the list size at construction, so items added to the list
			// later are not shown until a new adapter is set.
			listSize = objects.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getCount() {
			return listSize;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused as they are; only a null convertView inflates a new one.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(resourceID, null);
			}
			
			//if last element apply bottom padding
			if(position == getCount()-1) {
				// The last row gets 40 density-scaled pixels of bottom padding, e.g. 60 pixels at
				// density 1.5.
				int bottomPadding = (int) (40 * ApplicationController.density);
				convertView.setPadding(0, 0, 0, bottomPadding);
			} else {
				//If the incoming view is being scrolled up or down, and there is an element
				//which has been earlier assigned padding remove it here
				convertView.setPadding(0, 0, 0, 0);
			}

			TextView dayOftheWeekTextView = (TextView) convertView
					.findViewById(R.id.days);
			TextView monthTextView = (TextView) convertView
					.findViewById(R.id.date);

			TextView minTempTextView = (TextView) convertView
					.findViewById(R.id.mintemp);

			ImageView weatherIcon = (ImageView) convertView
					.findViewById(R.id.weather);
			TextView maxTempTextView = (TextView) convertView
					.findViewById(R.id.maxtemp);
			
			TextView popTextView = (TextView) convertView.findViewById(R.id.pop);

			dayOftheWeekTextView.setText(getItem(position).getDayOfWeek());

			// Characters from index 6 on are the day and characters 4 and 5 the month number, so a
			// month of "03" becomes the third short month name plus a space, followed by the day
			// text.
			String date = getItem(position).getDate().substring(6);
			String monthInNum = getItem(position).getDate().substring(4, 6);
			String month = monthNumberToString(Integer.parseInt(monthInNum));

			monthTextView.setText(month + date);
			maxTempTextView.setText(getItem(position).getMaxTemp() + "\u00B0");
			minTempTextView.setText(getItem(position).getMinTemp() + "\u00B0");

			weatherIcon.setBackgroundResource(calcImageId(getItem(position)
					.getSkyImage()));
			
			// A precipitation value of "*" is shown as "NA"; any other value gets a percent sign.
			if(!getItem(position).getPrecipitation().equalsIgnoreCase("*")) {
				popTextView.setText(getItem(position).getPrecipitation() + "%");
			} else {
				popTextView.setText("NA");
			}
			
			return convertView;
		}
	}

	private String monthNumberToString(int monthNumber) {
        // monthNumber is 1-based and uses the device's default locale; 0 or a negative number
        // throws ArrayIndexOutOfBoundsException.
        return new DateFormatSymbols().getShortMonths()[monthNumber-1] + " ";
	}

	/**
	 * Position i holds the icon for sky code i + 65, covering codes 65 through 116; positions 29
	 * to 34 are ordered wx_98, wx_99, wx_94 to wx_97, so code 94 maps to wx_98 and code 98 to
	 * wx_96.
	 */
	int[] imageIDs = new int[] { R.drawable.wx_65, R.drawable.wx_66,
			R.drawable.wx_67, R.drawable.wx_68, R.drawable.wx_69,
			R.drawable.wx_70, R.drawable.wx_71, R.drawable.wx_72,
			R.drawable.wx_73, R.drawable.wx_74, R.drawable.wx_75,
			R.drawable.wx_76, R.drawable.wx_77, R.drawable.wx_78,
			R.drawable.wx_79, R.drawable.wx_80, R.drawable.wx_81,
			R.drawable.wx_82, R.drawable.wx_83, R.drawable.wx_84,
			R.drawable.wx_85, R.drawable.wx_86, R.drawable.wx_87,
			R.drawable.wx_88, R.drawable.wx_89, R.drawable.wx_90,
			R.drawable.wx_91, R.drawable.wx_92, R.drawable.wx_93,
			R.drawable.wx_98, R.drawable.wx_99, R.drawable.wx_94,
			R.drawable.wx_95, R.drawable.wx_96, R.drawable.wx_97,
			R.drawable.wx_100, R.drawable.wx_101, R.drawable.wx_102,
			R.drawable.wx_103, R.drawable.wx_104, R.drawable.wx_105,
			R.drawable.wx_106, R.drawable.wx_107, R.drawable.wx_108,
			R.drawable.wx_109, R.drawable.wx_110, R.drawable.wx_111,
			R.drawable.wx_112, R.drawable.wx_113, R.drawable.wx_114,
			R.drawable.wx_115, R.drawable.wx_116 };

	/**
	 * Parses the sky code and subtracts 65 to index imageIDs, e.g. "70" gives index 5 and wx_70; a
	 * non-numeric code throws NumberFormatException and a code outside 65 to 116 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int calcImageId(String skyimage) {
	    int temp = Integer.parseInt(skyimage);
	    int diff = temp - 65;
	    Log.d(TAG, "Index: " + diff + " (from " + temp + ")" );
		return imageIDs[diff];
	}

	@Override
	protected void onBackButtonPressed(View v) {
		// Back closes this activity rather than navigating inside it.
		this.finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}
}
