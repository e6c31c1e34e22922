package com.mivorio.dev335074.app502796;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.mivorio.dev335074.app502796.FeedContract.FeedColumns;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The target of a feed parse: gathers the parsed items of one run and, on commit(), stores them
 * under their channel, one row per link, each stamped with the run's last_update.
 */
public class FeedWriter {
	private static final Pattern IMAGE = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']");

	private final ContentResolver resolver;
	private final long channelId;
	private final boolean media;
	private final boolean pinterest;
	private final ArrayList<ContentValues> items = new ArrayList<ContentValues>();
	private ContentValues item;
	private String stamp;

	public FeedWriter(ContentResolver resolver, long channelId, boolean media, boolean pinterest) {
		this.resolver = resolver;
		this.channelId = channelId;
		this.media = media;
		this.pinterest = pinterest;
	}

	/** Starts a run; its items are stamped with this moment. */
	public void begin() {
		items.clear();
		stamp = DateUtils.now();
	}

	void startItem() {
		item = new ContentValues();
	}

	/** Media columns are kept only when media is on; pubdate is stored in DateUtils' form. */
	void put(String column, String value) {
		if (value == null) return;
		if (!media && (column.equals("media_link") || column.equals("thumb"))) return;
		if (column.equals("pubdate")) {
			Date date = DateUtils.parseDate(value);
			value = date == null ? "" : DateUtils.format(date);
		}
		item.put(column, value);
	}

	void endItem() {
		if (pinterest && media && item.getAsString("media_link") == null) {
			Matcher image = IMAGE.matcher(String.valueOf(item.getAsString("description")));
			if (image.find()) item.put("media_link", image.group(1));
		}
		items.add(item);
		item = null;
	}

	/** Stores the run's items: a link already stored under the channel has its row updated. */
	public void commit() {
		for (ContentValues values : items) {
			String link = values.getAsString("link");
			if (link == null) values.put("link", link = "");
			values.put("channel_id", channelId);
			values.put("last_update", stamp);
			Cursor cursor = resolver.query(FeedColumns.CONTENT_URI, new String[] { "_id" },
					"channel_id = ? AND link = ?", new String[] { String.valueOf(channelId), link }, null);
			long id = cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
			if (cursor != null) cursor.close();
			if (id == -1) {
				resolver.insert(FeedColumns.CONTENT_URI, values);
			} else {
				resolver.update(ContentUris.withAppendedId(FeedColumns.CONTENT_URI, id), values, null, null);
			}
		}
		items.clear();
	}
}
