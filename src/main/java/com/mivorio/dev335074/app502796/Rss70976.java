/*
 * Sets up one RSS feed screen over RSSActivityBase by returning its feed URL, title, theme, detail
 * screen class and grid layout values from overrides. onCreate hooks pull-to-refresh on the
 * swipe_container view to refreshFeed(true), and showLoading and resetFeedViews turn that view's
 * spinner on and off, so all three share swipeRefreshLayout. The mediaSupported flag reaches both
 * isMediaSupported and the FeedAdapter made in createAdapter. Up navigation builds an intent for
 * this same class.
 */
package com.mivorio.dev335074.app502796;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss70976 extends RSSActivityBase {
    /**
     * Static, so one helper serves every instance of this class; its only use here is
     * isParentReachable, which passes the key "material".
     */
    private static MivorioActivity.ActivityHelper reachabilityChecker = new MivorioActivity.ActivityHelper();
    private static DefaultItemBinding itemBindingUtils;

    /**
     * Package-visible and not final, and getLinkOpenMode returns this field rather than a
     * constant, so setting it changes that instance's mode; it starts at DETAIL.
     */
    int linkOpenMode = RSSActivityBase.LinkOpenMode.DETAIL;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Rss70976_activity_title);
        // findViewById returns null unless the current content view holds swipe_container, which
        // is why each use of this field is null-checked.
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null) {
            // Pull-to-refresh reloads the feed
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    Rss70976.this.refreshFeed(true);
                }
            });
        }
    }

    private boolean mediaSupported = true;


    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected final Intent getUpIntent() {
        return ActivityTitles.createIntent(this, Rss70976.class);
    }


    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }


    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss70976;
    }


    @Override
    protected final boolean isMediaSupported() {
        return mediaSupported;
    }


    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss70976_rss_feed_url);
    }


    @Override
    protected final int getLinkOpenMode() {
        return linkOpenMode;
    }


    @Override
    protected final String getActivityType() {
        return "RSS";
    }


    @Override
    protected final Class<?> getDetailActivityClass() {
        return RSSClassicContentActivity.class;
    }


    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Rss70976_activity_title);
    }


    @Override
    public ItemBinding getItemBindingUtils() {
        // Created on the first call and reused after that; because the field is static, later
        // instances of this class get the same DefaultItemBinding.
        if (itemBindingUtils == null){
            itemBindingUtils = new DefaultItemBinding();
        }
        return itemBindingUtils;
    }


    @Override
    protected final void resetFeedViews() {
        // If onCreate found no swipe_container, the field stays null and this method does nothing,
        // as does showLoading.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    protected final void showLoading() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }


    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Passes the same mediaSupported flag that isMediaSupported returns, so the adapter and
        // the activity agree; the "16:9" string goes through unchanged.
        return new FeedAdapter(this, this, this, mediaSupported, "16:9");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_main);
    }

    /**
     * These three lifecycle overrides only call super and put nothing of their own in the Bundle,
     * so after recreation only onCreate sets swipeRefreshLayout again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected int getLayoutStyle() {

        return 0;
    }


    @Override
    protected int getLayoutColumns() {
        // getLayoutColumns, getLayoutMinSpans and getLayoutMaxSpansPortrait all return 4, while
        // getLayoutMaxSpansLandscape returns 5.
        return 4;
    }


    @Override
    protected int getDecorationType() {
        return 1;
    }


    @Override
    protected float getDecorationSize(){
        return 4;
    }


    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }


    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }


    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }


    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }


    @Override
    protected float getLayoutMinSpanSize() {
        return 180;
    }


    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }


    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

}
