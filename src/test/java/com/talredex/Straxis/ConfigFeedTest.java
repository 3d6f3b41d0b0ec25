/*
 * Fetches the config feed through the app's downloader and parses it twice: once from a test
 * server and once after that server has stopped. The assertions read module fields from the parsed
 * model and the status code that each fetch reports. The second fetch can only succeed from a
 * cache that the first fetch filled.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.talredex.Straxis.Config.Model.Module;
import com.talredex.Straxis.Config.Parser.ConfigFeedParser;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigFeedTest {

	/**
	 * Gets one status code for each finished fetch from the task's callback; the two fetches add
	 * entries 0 and 1 in order.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();

	private ConfigFeedParser fetch() {
		Context context = RuntimeEnvironment.getApplication();
		ConfigFeedParser parser = new ConfigFeedParser(false);
		// Passes codes::add as the callback, so each finished task adds its status code to codes,
		// and that added code is how fetch() knows the task is done.
		DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(context, "Config", null,
				Utils.buildFeedUrl(context, R.string.configFeed), parser, false, codes::add);
		task.setCacheMode(false);
		task.execute();
		// Counting the codes first lets fetch() be called again: it waits for this call's own
		// code, not for any code at all.
		int before = codes.size();
		TestFeeds.idleUntil(() -> codes.size() > before);
		return parser;
	}

	@Test
	public void configFeedGivesModulesThenComesFromCache() throws Exception {
		FeedServer server = TestFeeds.serve("src/test/resources/config");
		List<Module> modules;
		try {
			modules = fetch().getParsedData().getModules();
		} finally {
			server.stop();
		}
		// The first fetch reached the server and reports 200.
		assertEquals(200, (int) codes.get(0));
		assertEquals(3, modules.size());
		assertEquals(14, modules.get(0).getId());
		assertEquals("Campus News", modules.get(1).getDisplayName());
		assertEquals(1, modules.get(1).getFlowSort());
		assertEquals(true, modules.get(1).isDefaultInFlow());
		assertFalse(modules.get(2).isEnabled());

		// The server is gone: the second fetch is answered by the cached model.
		List<Module> cached = fetch().getParsedData().getModules();
		// The server was stopped in the finally block, yet the second fetch still reports 200 and
		// returns the same three modules.
		assertEquals(200, (int) codes.get(1));
		assertEquals(3, cached.size());
		assertEquals("http://localhost:8765/feeds/news.xml", cached.get(1).getFeedURL());
	}
}
