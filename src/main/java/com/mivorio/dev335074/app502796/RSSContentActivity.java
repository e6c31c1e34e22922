/*
 * Base detail screen that shows one channel's feed items in a ViewPager, opened from the list
 * screen with extras for position, channel, title, link mode and ads. onCreate reads the extras
 * and builds the pager and adapter from subclass factories, then starts loader 1. When loading
 * finishes, the cursor goes to the adapter and the pager jumps to the starting position. The
 * options menu adds a share item that sends the current page's title and link.
 */
package com.mivorio.dev335074.app502796;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev335074.app502796.FeedContract.FeedColumns;

public abstract class RSSContentActivity extends MivorioActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {

    protected abstract int getMenuResource();

	/**
	 * Feed list title from the extras; it is shown in the toolbar, reported as the analytics
	 * title, and set to empty when absent.
	 */
	String title = "";
	/**
	 * Read from OPEN_LINK_IN_APP; subclasses use it for fragments and menu choice.
	 */
	boolean openLinkInApp = false;

	int startPosition = -1;
	/**
	 * The default 0 applies only when there are no extras at all; extras without CHANNELID give
	 * -1.
	 */
	private long channelId = 0;
	/**
	 * Row to show first; onLoadFinished jumps back to it after every load, because page changes do
	 * not update it.
	 */
	private int position = -1;
	private boolean suppressAdmob;
	private boolean suppressAds;
	private Intent upIntent;
	/**
	 * When true and a refresh date is stored for the channel, the query keeps only rows updated
	 * since that date.
	 */
	private boolean onlyShowItemsInFeed = false;

	protected CursorPagerAdapter pagerAdapter;
	protected ViewPager pager;

	protected abstract CursorPagerAdapter createAdapter();

	protected abstract ViewPager createPager();

	/**
	 * Falls back from content to description to summary, treating null and empty alike. For
	 * example, an empty content with a null description returns the summary, or "" if that is null
	 * too.
	 */
	protected static String getContentText(Cursor cursor) {
		String content = cursor.getString(cursor
				.getColumnIndexOrThrow("content"));
		if (content == null || content.equals(""))
			content = cursor.getString(cursor
					.getColumnIndexOrThrow("description"));
		if (content == null || content.equals("")) {
			content = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
			if (content == null)
				content = "";
		}
		return content;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return title;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    public void onClick(View v) {

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These keys match the extras set by RSSActivityBase.onItemClick.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			position = extras.getInt("POSITION", 0);
			channelId = extras.getLong("CHANNELID", -1);
			title = extras.getString("FEED_LIST_ACTIVITY_TITLE");
			openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
			suppressAdmob = extras.getBoolean("SUPPRESS_ADMOB", false);
			suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
			upIntent = extras.getParcelable("UP_INTENT");
			onlyShowItemsInFeed =
					extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
		}

		if (this.title == null)
			this.title = "";

		setToolbarTitle(this.title);

		pager = createPager();
		// Keeps two pages on each side of the current one built.
		pager.setOffscreenPageLimit(2);

		pagerAdapter = this.createAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		// Loader id 1 is the only id onLoadFinished acts on.
		getSupportLoaderManager().initLoader(1, null, this);

		// suppressAds skips the ad entirely; suppressAdmob is passed on to AdLoader.
		if (!this.suppressAds) {
			LinearLayout adLayout = findViewById(R.id.contentAdLayout);
			AdLoader.load(this, adLayout, AdPlacement.CONTENT, this.suppressAdmob);
		}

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
		String channel = Long.toString(channelId);
		String selection = "channel_id = ?";
		String[] selectionArgs = { channel };
		// The refresh date is read from the RssRefreshDates preferences, keyed by channel id as
		// text.
		if (onlyShowItemsInFeed) {
			SharedPreferences sharedPref =
					getSharedPreferences("com.mivorio.dev335074.app502796.RssRefreshDates", MODE_PRIVATE);
			String refreshDate = null;
			if (sharedPref != null)
				refreshDate = sharedPref.getString(channel, null);
			if (refreshDate != null) {
				// only items updated since the last refresh of this channel
				selection += " AND last_update >= ?";
				selectionArgs =  new String[]{ channel, refreshDate };
			}
		}
		return new android.support.v4.content.CursorLoader(this, FeedColumns.CONTENT_URI, columns,
				selection, selectionArgs, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(getMenuResource(), menu);
        // Added after inflation, so every menu resource a subclass returns gets a share item.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		if (!this.suppressAds) {
			LinearLayout adLayout = findViewById(R.id.contentAdLayout);
			AdLoader.load(this, adLayout, AdPlacement.CONTENT, this.suppressAdmob);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		pagerAdapter.setCursor(null);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader,
			Cursor cursor) {
		if (loader.getId() == 1) {
			if (pagerAdapter != null)
				pagerAdapter.setCursor(cursor);
			if (pager != null)
				pager.setCurrentItem(position, false);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public final void onPageSelected(int position) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (upIntent != null) {
                    ActivityLauncher.launch(this, upIntent);
                    return true;
                }
                // falls through to share when there is no up intent
            case R.id.share:
                int currentPosition = pager.getCurrentItem();
                Intent shareIntent = null;
                Cursor cursor = pagerAdapter.getCursor();
                // Sharing needs a loaded, non-empty cursor. The text is "title: link", or only the
                // link when the title is empty. It starts ACTION_SEND directly, without the
                // chooser used on the list screen.
                if (currentPosition >= 0 && cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(currentPosition);
                    String title = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    String postUrl = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    if (! title.equals("")) {
                        title += ": ";
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT, title + postUrl);
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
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
