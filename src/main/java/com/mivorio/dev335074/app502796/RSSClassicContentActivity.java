/*
 * Pages through a channel's feed items on the rss_details_main layout. ClassicPagerAdapter builds
 * one RSSContentFragment per cursor row, using the text fallback and relative date formatting.
 * getMenuResource reads the row the pager currently shows to choose between the options menus with
 * and without refresh.
 */
package com.mivorio.dev335074.app502796;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {

	public final class ClassicPagerAdapter extends CursorPagerAdapter {
		public ClassicPagerAdapter(Context context, FragmentManager fm) {
			super(context, fm);
		}

		/**
		 * The body comes from getContentText. The date is a relative text measured against the
		 * current time, and stays empty when pubdate is missing or does not parse.
		 */
		@Override
		public final Fragment createFragment(Cursor cursor) {
			String title = cursor.getString(
					cursor.getColumnIndexOrThrow("title") );
			String link = cursor.getString(
					cursor.getColumnIndexOrThrow("link") );
			String content = getContentText(cursor);

			String date = "";
			String pubDateText =
					cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
			if (pubDateText != null && !pubDateText.equals("")) {
				Date pubDate = DateUtils.parseDate(pubDateText);
				Date nowDate = new Date();
				if (pubDate != null) {
					date = DateUtils.formatRelative(pubDate, nowDate);
				}
			}

			return RSSContentFragment.newInstance(title, link, content, date,
					openLinkInApp);
		}

	}

	/**
	 * Moves the adapter's cursor to the pager's current item to read its link. The refresh menu is
	 * used when links open in the app and that link is non-empty; otherwise the no_refresh variant
	 * is used.
	 */
	@Override
	protected final int getMenuResource() {
		int resource = R.menu.rss_content_options_menu;
		String link = "";
		Cursor cursor = pagerAdapter.getCursor();
		if (cursor != null) {
			if (pager != null) {
				cursor.moveToPosition(pager.getCurrentItem());
				int index = cursor
						.getColumnIndexOrThrow("link");
				link = cursor.getString(index);
			}
		}
		if (this.openLinkInApp && !link.equals("")) {
			resource = R.menu.rss_content_options_menu;
		} else {
			resource = R.menu.rss_content_options_menu_no_refresh;
		}
		return resource;
	}

	@Override
	protected final CursorPagerAdapter createAdapter() {
		return new ClassicPagerAdapter(this, getSupportFragmentManager());
	}

	@Override
	protected final ViewPager createPager() {
		return findViewById(R.id.pager);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "RSS Content";
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.rss_details_main);
	}

	@Override
	public String[] getParentClassNamesArray() {
		String[] classNames = {};
		return classNames;
	}

	@Override
	protected boolean isParentReachable() {
		return true;
	}

}
