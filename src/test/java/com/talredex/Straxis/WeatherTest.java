/*
 * Checks the Weather screen against feeds from the local server: the sample conditions and
 * forecast, which of heat index, dew point or wind chill is shown for a temperature, and the retry
 * after a failed load. Tests that vary the current conditions copy the sample forecast into a
 * temporary feeds folder and write weather_current.xml themselves through current. They then serve
 * that folder's parent, so the paths match the sample content folder. open starts the screen from
 * ActivityPicker's intent, loaded waits until its list is visible, and each test stops its server
 * in a finally block.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talredex.Straxis.Weather.Activity.Weather;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import feedserver.FeedServer;

/** Weather (module 14): current conditions and the forecast days. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	/**
	 * JUnit makes a new empty folder before each test and deletes it afterwards, so written feeds
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void showsTheSampleConditionsAndTheForecastDaysInOrder() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		try {
			String shown = TestFeeds.screen(loaded(open()));
			// Uses contains rather than equals, so other texts may come before or after these
			// lines, but the three forecast days must appear in this order.
			assertTrue(shown, shown.contains("Weather\nCampus\n72°\nDew Point\n55°\nHumidity\n60%\nWind\n5 mph\n"
					+ "Sunrise\n7:05 AM\nSunset\n7:48 PM\nForecast\n"
					+ "Sat\nSep 07\n84°\n66°\n10%\nSun\nSep 08\n81°\n64°\n40%\nMon\nSep 09\n79°\n61°\nNA\n"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void temperatureChoosesWindChillDewPointOrHeatIndex() throws Exception {
		// Only the forecast is in place here; thirdValue writes the current conditions before each
		// screen opens.
		Path feeds = feeds();
		// Serving the parent keeps the URL path feeds/weather_current.xml, the same as in the
		// sample content folder.
		FeedServer server = TestFeeds.serve(feeds.getParent().toString());
		try {
			// Same file, new temperature, new screen each time. 80 shows the heat index (97 in the
			// written file), 51 the dew point (55) and 50 the wind chill (22), so the choice
			// changes between 50 and 51 and again somewhere from 52 to 80.
			assertEquals("Heat Index 97°", thirdValue(feeds, 80));
			assertEquals("Dew Point 55°", thirdValue(feeds, 51));
			assertEquals("Wind Chill 22°", thirdValue(feeds, 50));
		} finally {
			server.stop();
		}
	}

	@Test
	public void okOnTheNoDataDialogReloadsTheForecast() throws Exception {
		Path feeds = feeds();
		// A body that is not XML makes the current conditions fail to parse, which brings up the
		// no-data dialog.
		Files.write(feeds.resolve("weather_current.xml"), "Service unavailable".getBytes(StandardCharsets.UTF_8));
		FeedServer server = TestFeeds.serve(feeds.getParent().toString());
		try {
			Weather weather = open();
			// The failure is reported from a feed thread, so the looper is idled until a dialog
			// exists.
			TestFeeds.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(weather.getString(R.string.noDataMessage),
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

			// The server is back: OK retries with the same parsers.
			current(feeds, 72);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the work the click posted to the main looper before polling starts.
			shadowOf(Looper.getMainLooper()).idle();
			// Also stops if this dialog is showing again, so a failed retry reaches the
			// assertFalse below instead of running into the 10 s timeout.
			TestFeeds.idleUntil(() -> weather.findViewById(R.id.list).getVisibility() == View.VISIBLE || dialog.isShowing());
			assertFalse(dialog.isShowing());
			// The forecast rows after the retry match the sample feed's first day.
			assertTrue(TestFeeds.screen(weather).contains("Forecast\nSat\nSep 07\n84°\n66°\n10%\nSun\n"));
		} finally {
			server.stop();
		}
	}

	/** The screen as the main screen opens it. */
	private static Weather open() {
		return TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), ActivityPicker.WEATHER, 9999, null, "Weather", null));
	}

	private static Weather loaded(Weather weather) {
		// Waits for the list to become visible, which these tests treat as the end of a load.
		TestFeeds.idleUntil(() -> weather.findViewById(R.id.list).getVisibility() == View.VISIBLE);
		return weather;
	}

	/** A content folder with the sample forecast. */
	private Path feeds() throws Exception {
		// createDirectories also succeeds if the folder already exists, and returns its path.
		Path feeds = Files.createDirectories(folder.getRoot().toPath().resolve("feeds"));
		// Resolved against the working directory, like the served content folders.
		Files.copy(Paths.get("stubs/feedserver/content/feeds/weather_forecast.xml"), feeds.resolve("weather_forecast.xml"));
		return feeds;
	}

	private static void current(Path feeds, int temperature) throws Exception {
		// Each call overwrites the file. Only the temperature varies, so the dew point (55), heat
		// index (97) and wind chill (22) the screen can pick from stay fixed.
		Files.write(feeds.resolve("weather_current.xml"), ("<WEATHER><STATION City=\"Campus\"><TEMPERATURE>" + temperature
				+ "</TEMPERATURE><RELATIVEHUMIDITY>40</RELATIVEHUMIDITY><DEWPOINT>55</DEWPOINT><WINDSPEED>5 mph</WINDSPEED>"
				+ "<SKYIMAGE>65</SKYIMAGE><HEATINDEX>97</HEATINDEX><WINDCHILL>22</WINDCHILL></STATION></WEATHER>").getBytes(StandardCharsets.UTF_8));
	}

	private static String thirdValue(Path feeds, int temperature) throws Exception {
		current(feeds, temperature);
		Weather weather = loaded(open());
		// Joins label and value with one space; for example "Dew Point" and "55°" give "Dew Point
		// 55°".
		return ((TextView) weather.findViewById(R.id.index)).getText() + " " + ((TextView) weather.findViewById(R.id.heat_index)).getText();
	}
}
