/*
 * Robolectric tests of the item detail screen. Each test stores one channel with three items
 * through the content resolver and starts the detail activity with the extras the list screen
 * passes. It then waits until the pager adapter holds the expected number of pages and looks up
 * page fragments by title. page() joins a page's date with whatever its WebView was last given.
 * One string therefore checks both which text was chosen and whether the link was loaded instead.
 */
package com.mivorio.dev335074.app502796;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void item(long channel, String title, String link, String pubdate, String content,
			String description, String summary, String lastUpdate) {
		ContentValues values = new ContentValues();
		values.put("channel_id", channel);
		values.put("title", title);
		values.put("link", link);
		values.put("pubdate", pubdate);
		values.put("content", content);
		values.put("description", description);
		values.put("summary", summary);
		values.put("last_update", lastUpdate);
		app.getContentResolver().insert(FeedContract.FeedColumns.CONTENT_URI, values);
	}

	/** Three items, newest first: c (content), b (description only), a (summary only, bad date). */
	private long channel() {
		long channel = Feeds.channel("http://127.0.0.1/science.xml");
		// In pubdate DESC order the items run c, b, a. a's pubdate "(unknown)" starts with '('
		// (0x28), which sorts below '2' (0x32), so a comes last. a also has the oldest
		// last_update, while b and c share a later one.
		item(channel, "a", "http://127.0.0.1/a", "(unknown)", null, null, "summary a", "2026-12-16T09:00:00.000Z");
		item(channel, "b", "http://127.0.0.1/b", "2026-12-15T09:00:00.000Z", "", "description b", "summary b", "2026-12-16T11:00:00.000Z");
		item(channel, "c", "", "2026-12-16T09:00:00.000Z", "content c", "description c", "summary c", "2026-12-16T11:00:00.000Z");
		return channel;
	}

	/** The intent the list screen's tap builds. */
	private Intent open(long channel, int position) {
		Intent intent = new Intent(app, RSSClassicContentActivity.class);
		intent.putExtra("POSITION", position);
		intent.putExtra("CHANNELID", channel);
		intent.putExtra("FEED_LIST_ACTIVITY_TITLE", "Science");
		// UP_INTENT is what Up starts; the second test checks that it leads back to the list's
		// class.
		intent.putExtra("UP_INTENT", ActivityTitles.createIntent(app, Rss70977.class));
		intent.putExtra("ThemeResourceId", R.style.ActivityTheme_Rss70977);
		return intent;
	}

	private static RSSClassicContentActivity loaded(Intent intent, int pages) throws Exception {
		RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent)
				.setup().get();
		// Pages arrive only after setup, so the test waits for the expected count before looking
		// at them.
		Feeds.idleUntil(() -> detail.pagerAdapter.getCount() == pages);
		return detail;
	}

	/** The page of the item titled title: its date and what its web view loaded. */
	private static String page(Context detail, String title) {
		for (Fragment page : ((RSSClassicContentActivity) detail).getSupportFragmentManager().getFragments()) {
			if (page != null && title.equals(((TextView) page.getView().findViewById(R.id.title)).getText().toString())) {
				WebView web = (WebView) page.getView().findViewById(R.id.web);
				String date = ((TextView) page.getView().findViewById(R.id.date)).getText().toString();
				// A page filled by loadDataWithBaseURL reports its HTML data, and a page that
				// loaded a URL reports that URL.
				return date + "|" + (shadowOf(web).getLastLoadDataWithBaseURL() == null
						? shadowOf(web).getLastLoadedUrl() : shadowOf(web).getLastLoadDataWithBaseURL().data);
			}
		}
		return null;
	}

	@Test
	public void detailPagesToTheTappedItemShowsItsContentAndSharesTitleAndLink() throws Exception {
		RSSClassicContentActivity detail = loaded(open(channel(), 1), 3);
		assertEquals("Science", detail.getTitle().toString());
		// Position 1 in the newest-first order is b, the tapped item.
		assertEquals(1, detail.pager.getCurrentItem());
		// The date part is stripped for c and b because it is relative to now. a's unreadable
		// pubdate gives an empty date, so its page string is compared whole.
		assertEquals("|content c", page(detail, "c").replaceFirst("^[^|]+", ""));
		assertEquals("|description b", page(detail, "b").replaceFirst("^[^|]+", ""));
		assertEquals("|summary a", page(detail, "a"));

		detail.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The share text is the current item's title and link, here b's.
		assertEquals("b: http://127.0.0.1/b", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void linksOpenInTheAppWithTheFullMenuAndUpReturnsToTheList() throws Exception {
		Intent intent = open(channel(), 0);
		RSSClassicContentActivity detail = loaded(intent, 3);
		// With links kept out of the app, the menu has no refresh entry.
		assertEquals(R.menu.rss_content_options_menu_no_refresh, detail.getMenuResource());

		intent.putExtra("OPEN_LINK_IN_APP", true);
		detail = loaded(intent, 3);
		// With links opened in the app, b's page loads its link instead of its HTML.
		assertTrue(page(detail, "b").matches(".+[|]http://127.0.0.1/b"));
		// Page 0 shows c, whose link is empty, so it keeps the short menu even with links in the
		// app. b's page switches to the full one.
		assertEquals(R.menu.rss_content_options_menu_no_refresh, detail.getMenuResource());
		detail.pager.setCurrentItem(1, false);
		assertEquals(R.menu.rss_content_options_menu, detail.getMenuResource());

		detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(Rss70977.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyItemsOfTheLastRefreshShowWhenAsked() throws Exception {
		long channel = channel();
		app.getSharedPreferences("com.mivorio.dev335074.app502796.RssRefreshDates", Context.MODE_PRIVATE)
				.edit().putString(String.valueOf(channel), "2026-12-16T10:00:00.000Z").commit();
		Intent intent = open(channel, 0);
		intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", true);
		RSSClassicContentActivity detail = loaded(intent, 2);
		assertEquals(null, page(detail, "a"));
		assertEquals("|content c", page(detail, "c").replaceFirst("^[^|]+", ""));
	}
}
