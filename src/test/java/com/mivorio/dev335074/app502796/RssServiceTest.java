/*
 * Runs RssService against feed files served on local HTTP servers through Feeds.run, which creates
 * the service, calls onHandleIntent and onDestroy, and idles the main looper, then reads the
 * stored rows back through the provider. Each test creates its own channel row with Feeds.channel
 * and reads items by that id, newest first. The tests cover RSS, Atom, RDF and gzip answers,
 * removal of items gone from a feed, the Flickr and Pinterest media rules, stopping a parse from
 * onDestroy, and the toast each kind of failure shows.
 */
package com.mivorio.dev335074.app502796;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void downloadStoresTheRssItemsOfTheChannelAndReportsStartAndEnd() throws Exception {
		try (Feeds feeds = new Feeds()) {
			String url = feeds.serve("/news.xml", Feeds.stub("rss70975.xml"), false);
			long channel = Feeds.channel(url);
			Feeds.run(Feeds.serviceIntent(url, channel));

			// Columns are joined with "|"; a null column reads "null" because StringBuilder.append
			// writes null that way.
			assertEquals(Arrays.asList(
					"World News: night trains return this winter|2026-12-16T07:45:00.000Z|null",
					"World News: city council votes on new park|2026-12-15T13:05:00.000Z|http://localhost:8471/photo.png",
					"World News: harbour bridge reopens after repairs|2026-12-14T09:30:00.000Z|http://localhost:8471/photo.png"),
					Feeds.items(channel, "title", "pubdate", "media_link"));
			// Index 2 is the oldest item; its content keeps the HTML markup from the feed.
			String content = Feeds.items(channel, "content").get(2);
			assertTrue(content, content.contains("<b>six weeks</b> of work on its deck"));

			// Broadcasts are recorded in send order; STARTING defaults to true here, so the check
			// passes only if the extra is present and false.
			List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			assertEquals("com.mivorio.dev335074.app502796.intent.action.FEED_STARTING", broadcasts.get(0).getAction());
			assertEquals("com.mivorio.dev335074.app502796.intent.action.FEED_PROCESSED", broadcasts.get(1).getAction());
			assertEquals(url, broadcasts.get(1).getStringExtra("URL"));
			assertEquals(false, broadcasts.get(1).getBooleanExtra("STARTING", true));
			// The run also records a value under the channel id, as a string, in the
			// RssRefreshDates preferences.
			assertNotNull(app.getSharedPreferences("com.mivorio.dev335074.app502796.RssRefreshDates",
					Context.MODE_PRIVATE).getString(String.valueOf(channel), null));
		}
	}

	@Test
	public void atomAndRdfFeedsAreToldApartAndAGzipAnswerIsRead() throws Exception {
		try (Feeds feeds = new Feeds()) {
			// true makes the server gzip the body and send Content-Encoding: gzip, so the service
			// has to decompress before parsing this Atom feed.
			String atom = feeds.serve("/atom.xml", Feeds.stub("rss70976.xml"), true);
			long atomChannel = Feeds.channel(atom);
			Feeds.run(Feeds.serviceIntent(atom, atomChannel));
			assertEquals(Arrays.asList(
					"Technology: repair cafe opens downtown|http://localhost:8471/technology/repair.html|2026-12-16T06:10:00.000Z",
					"Technology: open data portal launches|http://localhost:8471/technology/portal.html|2026-12-15T15:20:00.000Z",
					"Technology: the year's best new devices|http://localhost:8471/technology/devices.html|2026-12-13T10:00:00.000Z"),
					Feeds.items(atomChannel, "title", "link", "pubdate"));

			String rdf = feeds.serve("/rdf.xml", Feeds.stub("rss70977.xml"), false);
			long rdfChannel = Feeds.channel(rdf);
			Feeds.run(Feeds.serviceIntent(rdf, rdfChannel));
			assertEquals(Arrays.asList(
					"Science: rover finds layered rock|2026-12-16T03:15:00.000Z|null",
					"Science: coral reef recovers|2026-12-15T10:30:00.000Z|<p>Divers count <b>more young coral</b> than in any year before.</p>",
					"Science: comet visible before dawn|2026-12-14T05:00:00.000Z|null"),
					Feeds.items(rdfChannel, "title", "pubdate", "content"));
		}
	}

	@Test
	public void itemsGoneFromTheFeedAreRemovedAndTheOthersUpdatedInPlace() throws Exception {
		try (Feeds feeds = new Feeds()) {
			// Read as text so the feed can be cut apart at its item tags.
			String full = new String(Feeds.stub("rss70978.xml"), StandardCharsets.UTF_8);
			String url = feeds.serve("/full.xml", full.getBytes(StandardCharsets.UTF_8), false);
			long channel = Feeds.channel(url);
			Feeds.run(Feeds.serviceIntent(url, channel));
			List<String> before = Feeds.items(channel, "_id", "title");

			// The same feed without its first item (the oldest).
			String[] items = full.split("<item>");
			// Chunk 0 is everything before the first item, and each later chunk is one item, the
			// last also carrying the closing tags, so joining 0, 2 and 3 leaves well-formed XML
			// with one item fewer.
			String kept = items[0] + "<item>" + items[2] + "<item>" + items[3];
			// Moves the clock past the first run's millisecond, so the second run's stamps differ
			// from the first's.
			Thread.sleep(5);
			Intent again = Feeds.serviceIntent(feeds.serve("/shorter.xml", kept.getBytes(StandardCharsets.UTF_8), false), channel);
			again.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
			Feeds.run(again);

			// before is newest first, so its first two rows are the survivors; matching _id values
			// show they were updated in place, not inserted again.
			assertEquals(before.subList(0, 2), Feeds.items(channel, "_id", "title"));

			// A run that fails removes nothing.
			Intent failing = Feeds.serviceIntent(feeds.serve("/text", "not a feed at all".getBytes(), false), channel);
			failing.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
			Feeds.run(failing);
			assertEquals(before.subList(0, 2), Feeds.items(channel, "_id", "title"));
		}
	}

	@Test
	public void flickrModeTakesMediaRssMediaButNoEnclosureAndPinterestTheDescriptionsImage() throws Exception {
		try (Feeds feeds = new Feeds()) {
			String url = feeds.serve("/photos.xml", Feeds.stub("rss71477.xml"), false);
			long channel = Feeds.channel(url);
			Intent intent = Feeds.serviceIntent(url, channel);
			// With MEDIA_SUPPORT off and FLICKR_ACTIVITY on, the three rows show which of
			// media_link and thumb each item fills; the test name gives the rule that Media RSS
			// media is taken and enclosures are not.
			intent.putExtra("MEDIA_SUPPORT", false);
			intent.putExtra("FLICKR_ACTIVITY", true);
			Feeds.run(intent);
			assertEquals(Arrays.asList("null|null", "http://localhost:8471/photo.png|null",
					"null|http://localhost:8471/photo.png"), Feeds.items(channel, "media_link", "thumb"));

			String pins = "<rss><channel><item><title>pin</title><link>http://127.0.0.1/pin</link><description>"
					+ "&lt;a href=\"x\"&gt;&lt;img src=\"http://127.0.0.1/pin.jpg\"&gt;&lt;/a&gt;</description></item></channel></rss>";
			String pinterest = feeds.serve("/www.pinterest.com/board.rss", pins.getBytes(StandardCharsets.UTF_8), false);
			long board = Feeds.channel(pinterest);
			Feeds.run(Feeds.serviceIntent(pinterest, board));
			assertEquals(Arrays.asList("http://127.0.0.1/pin.jpg"), Feeds.items(board, "media_link"));
		}
	}

	@Test
	public void onDestroyStopsARunningParse() throws Exception {
		CountDownLatch headerSent = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// Limit 2 splits at the first item only: the header, then the rest with its later item
		// tags intact; the first tag is put back when the rest is sent.
		String[] feed = new String(Feeds.stub("rss70978.xml"), StandardCharsets.UTF_8).split("<item>", 2);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/slow.xml", exchange -> {
			// Length 0 makes HttpServer send a chunked body, so the client cannot know the feed is
			// incomplete while the handler waits for release.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(feed[0].getBytes(StandardCharsets.UTF_8));
				out.flush();
				headerSent.countDown();
				release.await(10, TimeUnit.SECONDS);
				out.write(("<item>" + feed[1]).getBytes(StandardCharsets.UTF_8));
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.xml";
			long channel = Feeds.channel(url);
			Intent intent = Feeds.serviceIntent(url, channel);
			RssService service = Robolectric.buildService(RssService.class, intent).create().get();
			// onHandleIntent runs on its own thread so the test thread can call onDestroy while
			// the download is blocked mid-feed.
			Thread worker = new Thread(() -> service.onHandleIntent(intent));
			worker.start();
			headerSent.await(10, TimeUnit.SECONDS);
			// Gives the worker time to read and parse the header before it is stopped.
			Thread.sleep(300);
			service.onDestroy();
			release.countDown();
			worker.join(10000);
			// Once released the server sends every item, so an empty channel shows the parse
			// stopped after onDestroy and stored nothing.
			assertEquals(0, Feeds.items(channel, "title").size());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failuresShowTheirToasts() throws Exception {
		try (Feeds feeds = new Feeds()) {
			// Channel id 1 is used without inserting a channel; the body is not XML, so parsing
			// fails.
			Feeds.run(Feeds.serviceIntent(feeds.serve("/text", "not a feed at all".getBytes(), false), 1));
			assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
		}
		// The .test top-level domain is reserved and never resolves, giving the host-resolution
		// toast.
		Feeds.run(Feeds.serviceIntent("http://feeds.unknown-host.test/rss.xml", 1));
		assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
		// A URL without a scheme gets the invalid-URL toast.
		Feeds.run(Feeds.serviceIntent("rss.xml", 1));
		assertEquals(app.getString(R.string.invalid_url_unable_to_process_data), ShadowToast.getTextOfLatestToast());
		// A space in the host gives a toast whose text includes the bad host name.
		Feeds.run(Feeds.serviceIntent("http://bad host/rss.xml", 1));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("bad host"));
	}
}
