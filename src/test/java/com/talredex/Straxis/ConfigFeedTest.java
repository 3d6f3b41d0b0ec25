/*
 * Checks DownloadOrRetreiveTask against a local HTTP server: a config feed parsed into modules and
 * later served from cache, GET and POST requests, a JSON feed retried after one server error, a
 * batch where one item fails, and a truncated feed that must not be cached. Each task reports its
 * result code through a callback that appends to codes. run executes a task and idles until that
 * list grows, so every test waits on exactly one more callback per task.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.talredex.Straxis.Config.Model.Module;
import com.talredex.Straxis.Config.Parser.ConfigFeedParser;
import com.talredex.Straxis.FaithService.Model.Prayers;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.DownloadTaskItem;
import com.talredex.Straxis.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigFeedTest {

	/**
	 * Result codes from task callbacks in completion order; run waits on its size, and tests read
	 * it by index.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void run(DownloadOrRetreiveTask task) {
		// The size before execute lets run wait for this task's callback and not count an earlier
		// one.
		int before = codes.size();
		task.execute();
		TestFeeds.idleUntil(() -> codes.size() > before);
	}

	/**
	 * Fetches the feed named by R.string.configFeed into a new parser and returns the parser once
	 * the callback has reported.
	 */
	private ConfigFeedParser fetch() {
		ConfigFeedParser parser = new ConfigFeedParser(false);
		DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(context, "Config", null,
				Utils.buildFeedUrl(context, R.string.configFeed), parser, false, codes::add);
		task.setCacheMode(false);
		run(task);
		return parser;
	}

	@Test
	public void configFeedGivesModulesThenComesFromCache() throws Exception {
		// The server is stopped in finally before the assertions, so the second fetch below finds
		// no server.
		FeedServer server = TestFeeds.serve("src/test/resources/config");
		List<Module> modules;
		try {
			modules = fetch().getParsedData().getModules();
		} finally {
			server.stop();
		}
		// The first callback reports 200, the answer from the server.
		assertEquals(200, (int) codes.get(0));
		assertEquals(3, modules.size());
		assertEquals(14, modules.get(0).getId());
		assertEquals("Campus News", modules.get(1).getDisplayName());
		assertEquals(1, modules.get(1).getFlowSort());
		assertEquals(true, modules.get(1).isDefaultInFlow());
		assertFalse(modules.get(2).isEnabled());

		// The server is gone: the second fetch is answered by the cached model.
		List<Module> cached = fetch().getParsedData().getModules();
		// The cached answer is reported with 200 as well.
		assertEquals(200, (int) codes.get(1));
		assertEquals(3, cached.size());
		assertEquals("http://localhost:8765/feeds/news.xml", cached.get(1).getFeedURL());
	}

	@Test
	public void aGetOrAPostGoesOutOnceWithItsPairsOnce() throws Exception {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>(Arrays.asList(new BasicNameValuePair("term", "fall")));
		// Captures System.out, where the requests are printed, so the test can count them; the
		// original stream is restored in finally.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		FeedServer server = TestFeeds.serve("src/test/resources/config");
		try {
			for (String method : new String[] { "GET", "POST" }) {
				ConfigFeedParser parser = new ConfigFeedParser(false);
				// Each pass gets its own name, "ConfigGET" or "ConfigPOST", and both send the same
				// single pair.
				run(new DownloadOrRetreiveTask(context, "Config" + method, null, Utils.buildFeedUrl(context, R.string.configFeed),
						pairs, method, parser, true, codes::add));
				assertEquals(3, parser.getParsedData().getModules().size());
			}
		} finally {
			server.stop();
			System.setOut(out);
		}
		// Splitting on the feed's file name gives 3 pieces when it appears twice, once per pass; a
		// third request would make 4.
		assertEquals(printed.toString(), 3, printed.toString().split("config.xml").length);
		// The pair must appear once per request, never repeated inside one request.
		assertFalse(printed.toString(), printed.toString().contains("term=fall, term=fall"));
	}

	/** A JSON feed that fails once and then answers: one request a pass, and the answer reported as one. */
	@Test
	public void aJsonRetryThatAnswersIsReportedAsSuccess() throws Exception {
		byte[] json = Files.readAllBytes(Paths.get("stubs/feedserver/content/feeds/faithprayers.json"));
		AtomicInteger requests = new AtomicInteger();
		// Binds port 8765, the port of the feed URLs, as the cached module URL above shows.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/", exchange -> {
			// The first request answers 500 and every later one 200, each with the same JSON body.
			exchange.sendResponseHeaders(requests.getAndIncrement() == 0 ? 500 : 200, json.length);
			exchange.getResponseBody().write(json);
			exchange.close();
		});
		server.start();
		// A one-element array, so the callback lambda can hand the parsed model out.
		Object[] model = new Object[1];
		try {
			run(new DownloadOrRetreiveTask(context, "prayers", null, "prayers", Utils.buildFeedUrl(context, R.string.faithprayer),
					new Prayers(), Prayers.class, true, (data, code) -> { model[0] = data; codes.add(code); }));
		} finally {
			server.stop(0);
		}
		assertEquals(200, (int) codes.get(0));
		assertEquals(2, ((Prayers) model[0]).getPrayers().size());
		// Exactly two requests: the failed one and the retry that succeeded.
		assertEquals(2, requests.get());
	}

	@Test
	public void aFeedThatFailsLeavesTheNextOneItsOwnTries() throws Exception {
		ConfigFeedParser missing = new ConfigFeedParser(false), parser = new ConfigFeedParser(false);
		FeedServer server = TestFeeds.serve("src/test/resources/config");
		try {
			// The batch puts the missing feed first, so the config item runs after a failure.
			run(new DownloadOrRetreiveTask(Arrays.asList(
					new DownloadTaskItem(context, "Missing", null, "http://localhost:8765/feeds/missing.xml", missing, true),
					new DownloadTaskItem(context, "Config", null, Utils.buildFeedUrl(context, R.string.configFeed), parser, true)), codes::add));
		} finally {
			server.stop();
		}
		// The config item still parses all three modules after the first item failed.
		assertEquals(3, parser.getParsedData().getModules().size());
	}

	/** A feed cut short is not cached: the next fetch asks again and gets the whole one. */
	@Test
	public void aFeedThatDoesNotParseIsNotCached() throws Exception {
		// Lays the temp folder out as feeds/config.xml, the path the server serves.
		Path config = folder.newFolder("feeds").toPath().resolve("config.xml");
		byte[] whole = Files.readAllBytes(Paths.get("src/test/resources/config/feeds/config.xml"));
		// Only the first 400 bytes are written, a feed cut short.
		Files.write(config, Arrays.copyOf(whole, 400));
		FeedServer server = TestFeeds.serve(folder.getRoot().getPath());
		try {
			// The first fetch gets the cut feed. The whole file is then written while the server
			// still runs, and the second fetch must return all three modules, which it can only do
			// if the cut feed was not cached.
			fetch();
			Files.write(config, whole);
			assertEquals(3, fetch().getParsedData().getModules().size());
		} finally {
			server.stop();
		}
	}
}
