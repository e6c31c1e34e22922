package com.mivorio.dev335074.app502796;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

/**
 * List screen for one RSS feed. It holds no feed logic: each override below feeds RSSActivityBase
 * a fixed setting or a resource id for this screen.
 */
public class Rss96527 extends RSSActivityBase {

    // Item binding
    private static DefaultItemBinding itemBindingUtils;

    // Layout
    private final static int mLayoutStyle = 0;
    /**
     * Portrait allows at most the minimum span count (4), so only landscape can widen to 5.
     */
    private final static int mLayoutMinSpans = 4;
    private final static int mLayoutMaxSpansPortrait = 4;
    private final static int mLayoutMaxSpansLandscape = 5;
    private final static boolean mLayoutMatchNaturalSpanSize = true;
    private final static float mLayoutMaxSpanSize = 0.00f;
    private final static float mLayoutMinSpanSize = 180.00f;
    private final static int mLayoutColumns = 4;

    // Decoration
    private final static float decorationSize = 4.0f;

    /**
     * Static, so one helper is shared by every instance of this screen.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    /**
     * This one flag drives both isMediaSupported() and the adapter's flag in createAdapter(), so
     * changing it changes both.
     */
    private boolean mediaSupported = true;

    private SwipeRefreshLayout swipeRefresh;

    // Link open mode
    int mLinkOpenType = RSSActivityBase.LinkOpenMode.DETAIL;

    // Set the detail activity
    @Override
    protected final Class<?> getDetailActivityClass() { return RSSClassicContentActivity.class; }

    // Decorator
    @Override
    protected float getDecorationSize() { return decorationSize; }
    @Override
    protected int getDecorationType() {
        return 1;
    }

    // Set the Layout Style
    @Override
    protected int getLayoutStyle() {
        return mLayoutStyle;
    }

    // Set the min span size
    @Override
    protected float getLayoutMinSpanSize() {
        return mLayoutMinSpanSize;
    }

    // Set the max span size
    @Override
    protected float getLayoutMaxSpanSize() {
        return mLayoutMaxSpanSize;
    }

    // Set the min spans
    @Override
    protected int getLayoutMinSpans() {
        return mLayoutMinSpans;
    }

    // Set the max spans in portrait mode
    @Override
    protected int getLayoutMaxSpansPortrait() {
        return mLayoutMaxSpansPortrait;
    }

    // Set the max spans in landscape mode
    @Override
    protected int getLayoutMaxSpansLandscape() {
        return mLayoutMaxSpansLandscape;
    }

    // Set whether to match the natural span size
    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return mLayoutMatchNaturalSpanSize;
    }

    // Set the number of columns
    @Override
    protected int getLayoutColumns() {
        return mLayoutColumns;
    }

    // Set the activity title
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Rss96527_activity_title);
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss96527_rss_feed_url);
    }

    // Set the link open mode
    @Override
    protected final int getLinkOpenMode() {
        return mLinkOpenType;
    }

    // Set if media is enabled
    @Override
    protected final boolean isMediaSupported() {
        return mediaSupported;
    }

    // Set the adapter
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new FeedAdapter(this, this, this, mediaSupported, "16:9");
    }

    @Override
    protected final String getActivityType() {
        return "RSS";
    }

    // Set if parent is reachable
    @Override
    protected boolean isParentReachable() { return activityHelper.isReachable(this, "material"); }

    @Override
    protected final Intent getUpIntent() {
        // The up intent targets this same class.
        return ActivityTitles.createIntent(this, Rss96527.class);
    }

    // Swipe refresh
    @Override
    protected final void resetFeedViews() {
        // swipe_container may be missing from the layout. In that case the refresh indicator calls
        // do nothing.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected final void showLoading() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    // Get the Theme Resource Id
    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss96527;
    }

    // Handle custom window color
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.rss_main);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Read from resources on each call, with no caching.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public ItemBinding getItemBindingUtils() {
        // Static and created on first use, then shared by all instances of this screen in the
        // process.
        if (itemBindingUtils == null) {
            itemBindingUtils = new DefaultItemBinding();
        }
        return itemBindingUtils;
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        setToolbarTitle(R.string.Rss96527_activity_title);


        // Pull to refresh view
        swipeRefresh = findViewById(R.id.swipe_container);
        // The lookup runs after super.onCreate. If the view is not found, pull-to-refresh stays
        // off.
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // A pull always starts a refresh with true.
                    refreshFeed(true);
                }
            });
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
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
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the common options menu from XML
        // Items are added before the base class handles the menu. Its return value decides whether
        // the menu is shown.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }
}
