/*
 * Shows one RSS feed as a list and keeps it fresh by starting RssService and listening for its
 * broadcasts. onCreate and onResume register a FEED_STARTING receiver and call refreshFeed, which
 * decides from the channel's last_update whether a run is due. If it is, refreshFeed registers a
 * FEED_PROCESSED receiver and starts the service. When the run ends, that receiver restores the
 * refresh menu item and stamps last_update. Loader 1 reads the channel's items into the list. Taps
 * open a detail screen or a browser, chosen by the subclass's LinkOpenMode. onPause undoes the
 * registrations and stops the service.
 */
package com.mivorio.dev335074.app502796;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev335074.app502796.FeedContract.ChannelsTable;
import com.mivorio.dev335074.app502796.FeedContract.FeedColumns;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, FeedAdapter.ItemClickListener,
		FeedAdapter.ItemShareListener {
    /**
     * Integer constants for how a tapped item opens, returned by getLinkOpenMode and switched on
     * in onItemClick; the protected constructor leaves the static members as the way to use them.
     */
    public static final class LinkOpenMode {
        public static final int DETAIL = 1;
        public static final int IN_APP_WEB = 2;
        public static final int EXTERNAL = 3;

		private static final int[] VALUES = {DETAIL, IN_APP_WEB, EXTERNAL};

		/**
		 * Returns a clone, so a caller that changes the returned array cannot alter VALUES.
		 */
		public static int[] values() {
			return VALUES.clone();
		}

		protected LinkOpenMode() {}
	}

	/**
	 * Reacts to RssService progress for this screen's feed URL, hiding the refresh item while a
	 * run is going and ending the refresh cycle when it finishes.
	 */
	public class RSSResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			boolean starting = intent.getBooleanExtra("STARTING", false);

			// A FEED_STARTING action hides the refresh item without checking the URL; refreshFeed
			// registers this receiver with a FEED_PROCESSED filter alone.
			if (intent.getAction().equals("com.mivorio.dev335074.app502796.intent.action.FEED_STARTING")) {
				hideRefreshItem();
				return;
			}

			if (url != null && url.equals(feedUrl)) {
				// A finished run (STARTING false) shows the refresh item again. It unregisters
				// this receiver so refreshFeed may start another run, and writes the current time
				// to the channel's last_update for the five-minute check.
				if (!starting) {
					showRefreshItem();
					unregisterResponseReceiver();
					String update = DateUtils.now();
					ContentResolver resolver = getContentResolver();
					ContentValues values = new ContentValues();
					values.put("last_update", update);
					resolver.update(ChannelsTable.CONTENT_URI, values,
							"_id=?",
							new String[] { "" + channelId });
				} else {
					hideRefreshItem();
				}
			}
		}
	}

	/**
	 * Hides the refresh item when a FEED_STARTING broadcast names this screen's feed URL;
	 * broadcasts without a URL are ignored.
	 */
	public class RSSStartReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");

			if (url == null) return;
			if (url.equals(feedUrl)) {
				hideRefreshItem();
			}
		}
	}

	/**
	 * Position of this class in the activity_000_classes array, found in onCreate and passed to
	 * ActivityTitles.get; stays -1 when the class is not listed.
	 */
	int activityIndex = -1;

	/**
	 * Set when refreshFeed starts a run and cleared by unregisterResponseReceiver; while it is
	 * set, refreshFeed returns at once.
	 */
	private RSSResponseReceiver responseReceiver;
	private RSSStartReceiver startReceiver;
	private MenuItem refreshItem;
	/**
	 * Records a hide request made before onCreateOptionsMenu has found refreshItem.
	 */
	private boolean refreshPending;
	/**
	 * Row id of this feed's channel, taken from the insert URI in refreshFeed; stays -1 until a
	 * query on that URI returns a row, and feeds both the loader selection and the detail extras.
	 */
	private long channelId = -1;
	/**
	 * This screen's feed URL, set by onCreate.
	 */
	private String feedUrl;

	/**
	 * The null check stops a second registration when onCreate and onResume both call this;
	 * onPause clears the field so the next onResume registers afresh.
	 */
	private void registerStartReceiver() {
		if (startReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev335074.app502796.intent.action.FEED_STARTING");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			startReceiver = new RSSStartReceiver();
			registerReceiver(startReceiver, filter);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getActivityTitle();
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return getActivityType();
	}

    protected abstract int getLinkOpenMode();

	protected abstract String getActivityType();
	protected abstract String getActivityTitle();
	protected abstract String getFeedUrl();
	protected abstract int getThemeResourceId();
	protected abstract boolean isMediaSupported();
	protected abstract Class<?> getDetailActivityClass();
	protected abstract Intent getUpIntent();
	protected abstract void resetFeedViews();
	protected abstract void showLoading();

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    /**
     * DETAIL and IN_APP_WEB both open the detail activity and differ only in OPEN_LINK_IN_APP.
     * EXTERNAL hands the link to BrowserLauncher and leaves i null, so no extras are built. An
     * unrecognised mode does nothing.
     */
    @Override
    public final void onItemClick(Cursor cursor, int position) {
        if (position < 0) return;

        String feedItemUrl = cursor.getString(cursor.getColumnIndexOrThrow("link"));

        Intent i = null;
        switch (getLinkOpenMode()) {
        case LinkOpenMode.DETAIL:
            i = new Intent(this, getDetailActivityClass());
            // With CLEAR_TOP, a detail activity already in the back stack is brought forward and
            // the activities above it are closed.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("OPEN_LINK_IN_APP", false);
            break;
        case LinkOpenMode.IN_APP_WEB:
            i = new Intent(this, getDetailActivityClass());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("OPEN_LINK_IN_APP", true);
            break;
        case LinkOpenMode.EXTERNAL:
            try {
                BrowserLauncher.open(this, feedItemUrl);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.error_loading_url,
                        Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }

        // RSSContentActivity.onCreate reads these keys; POSITION and CHANNELID let its pager open
        // on the tapped row of the same channel query.
        if (i != null) {
            i.putExtra("POSITION", position);
            i.putExtra("CHANNELID", channelId);
            i.putExtra("FEED_LIST_ACTIVITY_TITLE",
                    ActivityTitles.get(this, activityIndex));
            i.putExtra("SUPPRESS_ADMOB", false);
            i.putExtra("SUPPRESS_ADS", false);
            i.putExtra("UP_INTENT", getUpIntent());
            i.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
            i.putExtra("ThemeResourceId", getThemeResourceId());
            try {
                ActivityLauncher.launch(this, i);
            } catch (ActivityNotFoundException e) {
                // no activity can show the item; ignore the click
            }
        }
    }

    @Override
    public final void onItemShare(Cursor cursor, int position) {
        if (position < 0) return;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        String feedItemUrl = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        // String.valueOf turns a null title into the text "null", so the check below never sees
        // null.
        String title = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        // ": " follows only a non-empty title, as on the detail screen.
        if (! title.equals("")) {
            title += ": ";
        }
        share.putExtra(Intent.EXTRA_TEXT, title + feedItemUrl);
        startActivity(Intent.createChooser(share, getString(R.string.share_using)));
    }

    /**
     * Starts a background refresh of feedUrl unless one is already running, the URL is empty, or
     * the last one finished under five minutes ago. forceUpdate from the menu skips the time
     * check. The channel row is inserted first; a run is started only if a query on the returned
     * URI finds a row.
     */
    public final void refreshFeed(boolean forceUpdate) {
		if (responseReceiver != null) return;
		if (feedUrl == null || feedUrl.equals("")) return;

		ContentResolver resolver = getContentResolver();

		ContentValues values = new ContentValues();
		values.put("title", feedUrl);
		values.put("link", feedUrl);
		// The id in the returned URI becomes channelId once the query below finds the row.
		Uri uri = resolver.insert(ChannelsTable.CONTENT_URI, values);

		boolean update = false;
		String now = DateUtils.now();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				channelId = ContentUris.parseId(uri);
				update = true;
				if (!forceUpdate) {
					int index = cursor
							.getColumnIndexOrThrow("last_update");
					String lastUpdate = cursor.getString(index);
					// An empty last_update is what this method writes when a run starts, so a run
					// that never finished leaves update true.
					if (lastUpdate != null && !lastUpdate.equals("")) {
						Date pastDate = DateUtils.parseDate(lastUpdate);
						if (pastDate != null) {
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(pastDate);
							// skip the refresh if the last one was less than 5 minutes ago
							calendar.add(Calendar.MINUTE, 5);
							Date refreshDueDate = calendar.getTime();
							Date nowDate = DateUtils.parseDate(now);
							int comparison = -1;
							if (refreshDueDate != null && nowDate != null) {
								// With last_update at 12:00, refreshDueDate is 12:05. At 12:03,
								// compareTo is positive and update becomes false; at 12:06, it is
								// negative and the run goes ahead. If either date fails to parse,
								// comparison stays -1 and the run goes ahead.
								comparison = refreshDueDate.compareTo(nowDate);
							}
							if (comparison < 0)
								update = true;
							else
								update = false;
						}
					}
				}
			}
			cursor.close();
		}

		if (update) {
			// A forced refresh from the menu skips showLoading.
			if (!forceUpdate) showLoading();
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev335074.app502796.intent.action.FEED_PROCESSED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			responseReceiver = new RSSResponseReceiver();
			// Registered before the service starts, so its FEED_PROCESSED broadcast has a
			// listener.
			registerReceiver(responseReceiver, filter);

			// Blanking last_update marks the run unfinished until RSSResponseReceiver writes the
			// current time.
			values = new ContentValues();
			values.put("last_update", "");
			resolver.update(ChannelsTable.CONTENT_URI, values,
					"_id=?", new String[] { "" + channelId });
			Intent service = new Intent(this, RssService.class);
			service.putExtra("URL", feedUrl);
			service.putExtra("CHANNEL_ID", channelId);
			service.putExtra("MEDIA_SUPPORT", isMediaSupported());
			service.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
			startService(service);
		} else {
			unregisterResponseReceiver();
		}
	}

	protected final void unregisterResponseReceiver() {
		if (responseReceiver != null) {
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
		}
	}

	/**
	 * If the menu item is not known yet, the request is kept in refreshPending and applied by
	 * onCreateOptionsMenu.
	 */
	protected final void hideRefreshItem() {
		if (refreshItem != null) {
			refreshItem.setVisible(false);
			refreshPending = false;
		} else {
			// menu not created yet; apply once it is
			refreshPending = true;
		}
	}

	/**
	 * Also calls resetFeedViews, so the subclass leaves its loading state whenever a run ends or
	 * the screen pauses.
	 */
	protected final void showRefreshItem() {
		if (refreshItem != null) {
			refreshItem.setVisible(true);
		}
		resetFeedViews();
		refreshPending = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede refreshFeed and the loader check below, both of which skip work when
		// feedUrl is null or empty.
		feedUrl = getFeedUrl();

		// Class names are matched as package name plus each array entry: with package "a.b" and
		// entry "Feed", class "a.b.Feed" gets that entry's index.
		if (activityIndex == -1) {
			int index = -1;
			String[] activity_classes = this.getResources().getStringArray(
					R.array.activity_000_classes);
			String className = this.getClass().getName();
			String packageName = this.getPackageName() + ".";
			int count = activity_classes.length;
			for (int x = 0; x < count; x++) {
				if (className.equals(packageName + activity_classes[x])) {
					index = x;
					break;
				}
			}
			activityIndex = index;
		}

		registerStartReceiver();
		// Runs before initLoader so that channelId is set by the time onCreateLoader builds its
		// selection.
		refreshFeed(false);

		if (!(feedUrl == null || feedUrl.equals(""))) {
			// Loader id 1 is the only id onLoadFinished passes on to swapCursor.
			this.getSupportLoaderManager().initLoader(1, null, this);
		}

		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.load(this, adLayout);
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] columns = { "_id", "title",
				"summary",
				"description",
				"content",
				"link",
				"media_link",
				"pubdate", "_data",
				"thumb" };
		// channelId is -1 here if refreshFeed found no channel row, so the query then matches no
		// channel_id of -1 unless such rows exist.
		String channel = Long.toString(channelId);
		String selection = "channel_id = ?";
		String[] selectionArgs =  { channel };
		return new android.support.v4.content.CursorLoader(this, FeedColumns.CONTENT_URI,
				columns, selection, selectionArgs, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		refreshItem = menu.findItem(R.id.refresh);
		// Applies a hide that arrived before the menu existed.
		if (refreshPending)
			hideRefreshItem();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.load(this, adLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		swapCursor(null);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader,
			Cursor cursor) {
		if (loader.getId() == 1) {
			swapCursor(cursor);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// forceUpdate true bypasses the five-minute check; a run already in flight still
			// blocks it.
			refreshFeed(true);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		// Unregisters both receivers, shows the refresh item and stops RssService. A run cut short
		// here leaves last_update blank, so the refreshFeed from onResume starts a new run without
		// waiting five minutes.
		super.onPause();
		if (startReceiver != null) {
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}
		unregisterResponseReceiver();
		showRefreshItem();
		Intent service = new Intent(this, RssService.class);
		stopService(service);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerStartReceiver();
		// Not forced, so the five-minute window applies on return to the screen.
		refreshFeed(false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
