/*
 * Drives the feed list screens under Robolectric by building a screen, taking the RssService
 * intent it started from the shadow application, and then playing the service's part by hand.
 * listAfterTheRun serves a feed file locally, runs the service on that intent, waits for three
 * rows and lays the window out so the rows exist as child views. finishRun sends the end-of-run
 * broadcast the screen listens for, so refresh state can be stepped without a download. The tests
 * cover the title and service extras, refresh throttling against the channel's stored last_update,
 * refreshing after another screen, and the tap, share, up and external-link paths.
 */
package com.mivorio.dev335074.app502796;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FeedListScreenTest {
	/**
	 * Shared by every test; shadowOf(app) queues started services and getNextStartedService takes
	 * them off in order, so each assertion sees the next intent not yet consumed.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the screen's service intent on its stub feed, served here on an ephemeral port. */
	private static RecyclerView listAfterTheRun(RSSActivityBase screen, Intent service, Feeds feeds,
			String stub) throws Exception {
		// Swaps only the URL extra for the local server's address (plain, not gzip), so CHANNEL_ID
		// is kept and the items land in the channel this screen shows.
		service.putExtra("URL", feeds.serve("/" + stub, Feeds.stub(stub), false));
		Feeds.run(service);
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
		// The list is filled off the main thread, so this polls up to 200 times at 10 ms; both
		// feed files used here hold three items, as RssServiceTest shows.
		Feeds.idleUntil(() -> list.getAdapter().getItemCount() == 3);
		View decor = screen.getWindow().getDecorView();
		// Without a measure and layout pass the RecyclerView has no size and creates no children,
		// so getChildAt would return null for the rows the tests read.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Matches what RssServiceTest sees the service broadcast at the end of a run: same action, URL
	 * and STARTING false; idling the main looper delivers it before returning.
	 */
	private void finishRun(String url) {
		Intent done = new Intent("com.mivorio.dev335074.app502796.intent.action.FEED_PROCESSED");
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("URL", url);
		done.putExtra("STARTING", false);
		app.sendBroadcast(done);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void screenOpensWithItsTitleStartsTheServiceAndListsTheFeedNewestFirst() throws Exception {
		try (Feeds feeds = new Feeds()) {
			// setup() runs create, start and resume, and during it the screen starts RssService;
			// that intent is the one read just below.
			Rss70975 screen = Robolectric.buildActivity(Rss70975.class).setup().get();
			assertEquals("World News", screen.getTitle().toString());
			assertTrue((screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(RssService.class.getName(), service.getComponent().getClassName());
			assertEquals(screen.getString(R.string.Rss70975_rss_feed_url), service.getStringExtra("URL"));
			// Each default is the opposite of the expected value, so these pass only if the screen
			// put the extra explicitly: MEDIA_SUPPORT true and REMOVE_ITEMS_NOT_IN_FEED false.
			assertTrue(service.getBooleanExtra("MEDIA_SUPPORT", false));
			assertFalse(service.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", true));

			RecyclerView list = listAfterTheRun(screen, service, feeds, "rss70975.xml");
			// Row 0 is the feed's newest item, which RssServiceTest stores with a null media_link,
			// hence its image is GONE while row 1, which has a link, shows one.
			View newest = list.getChildAt(0);
			assertEquals("World News: night trains return this winter", text(newest, R.id.title));
			assertEquals("Three night routes run again from January.", text(newest, R.id.summary));
			assertFalse(text(newest, R.id.date).isEmpty());
			assertEquals(View.GONE, newest.findViewById(R.id.image).getVisibility());
			assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.image).getVisibility());
		}
	}

	@Test
	public void refreshIsSkippedWithinFiveMinutesUnlessForcedAndItsItemHidesWhileItRuns() {
		// The controller is kept so the screen can be paused and resumed later in the test.
		ActivityController<Rss96527> controller = Robolectric.buildActivity(Rss96527.class).setup();
		Rss96527 screen = controller.get();
		Intent service = shadowOf(app).getNextStartedService();
		String url = service.getStringExtra("URL");
		// The channel row's URI comes from the CHANNEL_ID extra; its last_update drives the
		// five-minute throttle checked below.
		Uri channelUri = android.content.ContentUris.withAppendedId(FeedContract.ChannelsTable.CONTENT_URI,
				service.getLongExtra("CHANNEL_ID", -1));
		MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);

		// A FEED_STARTING broadcast for this screen's URL hides the refresh item until the
		// matching FEED_PROCESSED shows it again.
		Intent starting = new Intent("com.mivorio.dev335074.app502796.intent.action.FEED_STARTING");
		starting.addCategory(Intent.CATEGORY_DEFAULT);
		starting.putExtra("URL", url);
		app.sendBroadcast(starting);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(refresh.isVisible());
		finishRun(url);
		assertTrue(refresh.isVisible());
		// No service body has run in this test, yet after the processed broadcast the channel row
		// holds a last_update that DateUtils can parse.
		String stamped;
		try (Cursor channel = app.getContentResolver().query(channelUri, null, null, null, null)) {
			channel.moveToFirst();
			stamped = channel.getString(channel.getColumnIndexOrThrow("last_update"));
		}
		assertNotNull(DateUtils.parseDate(stamped));

		// Resuming right after that stamp starts nothing, because it is under five minutes old.
		controller.pause().resume();
		assertNull(shadowOf(app).getNextStartedService());

		ContentValues values = new ContentValues();
		// Backdates the stamp by 6 * 60 * 1000 = 360000 ms, past the five-minute window, so the
		// next resume starts the service again.
		values.put("last_update", DateUtils.format(new Date(System.currentTimeMillis() - 6 * 60 * 1000)));
		app.getContentResolver().update(channelUri, values, null, null);
		controller.pause().resume();
		assertNotNull(shadowOf(app).getNextStartedService());
		finishRun(url);

		// The menu item and the swipe gesture below each start a run without the last_update check
		// a resume applies.
		screen.onOptionsItemSelected(refresh);
		assertNotNull(shadowOf(app).getNextStartedService());
		finishRun(url);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_container);
		// SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
		// onRefresh is called directly in place of a swipe.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aScreenResumedFromUnderAnotherRefreshesItsOwnFeed() {
		ActivityController<Rss70975> first = Robolectric.buildActivity(Rss70975.class).setup();
		Intent service = shadowOf(app).getNextStartedService();
		first.pause();
		// Another screen is opened and closed over the paused first one, and its started services
		// are cleared so only the first screen's resume is left to check.
		Robolectric.buildActivity(Rss70976.class).setup().pause().destroy();
		shadowOf(app).clearStartedServices();
		first.resume();
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals(app.getString(R.string.Rss70975_rss_feed_url), again.getStringExtra("URL"));
		// The defaults -1 and -2 differ, so a CHANNEL_ID missing from either intent fails the
		// check rather than matching.
		assertEquals(service.getLongExtra("CHANNEL_ID", -1), again.getLongExtra("CHANNEL_ID", -2));
	}

	@Test
	public void tapOpensTheDetailScreenShareSendsTitleAndLinkAndUpGoesHome() throws Exception {
		try (Feeds feeds = new Feeds()) {
			Rss70977 screen = Robolectric.buildActivity(Rss70977.class).setup().get();
			Intent service = shadowOf(app).getNextStartedService();
			RecyclerView list = listAfterTheRun(screen, service, feeds, "rss70977.xml");

			// Row 1's tap passes POSITION 1, the channel under the key CHANNELID (not CHANNEL_ID),
			// the screen title and an UP_INTENT back to this screen class.
			list.getChildAt(1).performClick();
			Intent detail = shadowOf(screen).getNextStartedActivity();
			assertEquals(RSSClassicContentActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(1, detail.getIntExtra("POSITION", -1));
			assertEquals(service.getLongExtra("CHANNEL_ID", -1), detail.getLongExtra("CHANNELID", -2));
			assertEquals("Science", detail.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
			assertEquals(Rss70977.class.getName(),
					((Intent) detail.getParcelableExtra("UP_INTENT")).getComponent().getClassName());

			// The row's share button wraps an intent in a chooser; its text is the item title, ":
			// " and the item link.
			list.getChildAt(1).findViewById(R.id.share).performClick();
			Intent chooser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Science: coral reef recovers: http://localhost:8471/science/reef.html",
					((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

			// Up from the list starts HomeActivity.
			screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
			assertEquals(HomeActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

			// With checkActivities(true) Robolectric throws ActivityNotFoundException for intents
			// no activity resolves, so opening the link externally fails and the screen shows
			// error_loading_url.
			screen.linkOpenMode = RSSActivityBase.LinkOpenMode.EXTERNAL;
			shadowOf(app).checkActivities(true);
			list.getChildAt(0).performClick();
			assertEquals(app.getString(R.string.error_loading_url), ShadowToast.getTextOfLatestToast());
		}
	}
}
