package com.mivorio.dev335074.app502796;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The detail screen's pager of web view pages. */
public class WebViewPager extends ViewPager {
	public WebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
