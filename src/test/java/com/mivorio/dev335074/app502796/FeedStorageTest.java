/*
 * Exercises the content provider directly through ContentResolver: inserting a channel whose link
 * is already stored returns the existing row's URI, item queries are filtered per channel with the
 * newer item first, and a delete by channel_id plus a last_update cutoff touches only that
 * channel. DateUtils is checked to round-trip its stored form, read the RSS and ISO date forms
 * with offsets, and return null for text it cannot parse.
 */
package com.mivorio.dev335074.app502796;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FeedStorageTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * last_update is the column the stale-item delete below compares against.
	 */
	private void item(long channel, String title, String pubdate, String lastUpdate) {
		ContentValues values = new ContentValues();
		values.put("channel_id", channel);
		values.put("title", title);
		values.put("pubdate", pubdate);
		values.put("last_update", lastUpdate);
		resolver.insert(FeedContract.FeedColumns.CONTENT_URI, values);
	}

	@Test
	public void channelInsertOfAStoredLinkAnswersThatRowAndStaleItemsAreDeleted() {
		ContentValues values = new ContentValues();
		values.put("link", "http://127.0.0.1/feed.xml");
		Uri first = resolver.insert(FeedContract.ChannelsTable.CONTENT_URI, values);
		assertEquals(first, resolver.insert(FeedContract.ChannelsTable.CONTENT_URI, values));
		values.put("link", "http://127.0.0.1/other.xml");
		long other = android.content.ContentUris.parseId(resolver.insert(FeedContract.ChannelsTable.CONTENT_URI, values));
		long channel = android.content.ContentUris.parseId(first);
		assertTrue(other != channel);

		item(channel, "old", "2026-12-01T00:00:00.000Z", "2026-12-16T10:00:00.000Z");
		item(channel, "new", "2026-12-02T00:00:00.000Z", "2026-12-16T11:00:00.000Z");
		item(other, "elsewhere", "2026-12-03T00:00:00.000Z", "2026-12-16T10:00:00.000Z");
		// Feeds.items passes no sort order, so "new" before "old" is the provider's own order;
		// "elsewhere" is kept out by the channel_id selection.
		assertEquals(Arrays.asList("new", "old"), Feeds.items(channel, "title"));

		// The cutoff equals the newer item's stamp and the comparison is strict, so only "old"
		// goes; all the stamps share one fixed-width form, so comparing them as text orders them
		// by time.
		resolver.delete(FeedContract.FeedColumns.CONTENT_URI, "channel_id= ? AND last_update < ?",
				new String[] { String.valueOf(channel), "2026-12-16T11:00:00.000Z" });
		assertEquals(Arrays.asList("new"), Feeds.items(channel, "title"));
		assertEquals(Arrays.asList("elsewhere"), Feeds.items(other, "title"));
	}

	@Test
	public void parseDateReadsTheStoredAndTheFeedsFormsAndNotJunk() {
		Date date = new Date(1797427800000L); // 2026-12-16T13:30:00Z
		assertEquals(date, DateUtils.parseDate(DateUtils.format(date)));
		// RFC 822 with GMT or a +0100 offset, and ISO 8601 with Z or +02:00, all name the same
		// instant.
		assertEquals(date, DateUtils.parseDate("Wed, 16 Dec 2026 13:30:00 GMT"));
		assertEquals(date, DateUtils.parseDate("Wed, 16 Dec 2026 14:30:00 +0100"));
		assertEquals(date, DateUtils.parseDate("2026-12-16T13:30:00Z"));
		assertEquals(date, DateUtils.parseDate("2026-12-16T15:30:00+02:00"));
		// Unreadable or empty text yields null instead of an exception.
		assertNull(DateUtils.parseDate("yesterday"));
		assertNull(DateUtils.parseDate(""));
	}
}
