package com.mivorio.dev335074.app502796;

import android.net.Uri;

/**
 * The URIs of the feed tables that FeedProvider serves.
 */
public final class FeedContract {
	public static final String AUTHORITY = "com.mivorio.dev335074.app502796.feeds";

	private FeedContract() {}

	/** One row per feed: _id, title, link, last_update. */
	public static final class ChannelsTable {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
	}

	/**
	 * One row per feed item: _id, channel_id, title, summary, description, content, link,
	 * media_link, pubdate, _data, thumb, last_update.
	 */
	public static final class FeedColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
	}
}
