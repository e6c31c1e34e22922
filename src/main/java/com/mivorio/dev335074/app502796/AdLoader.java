package com.mivorio.dev335074.app502796;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which has no network here: it loads no ad and leaves the ad
 * layout empty.
 */
public final class AdLoader {
	private AdLoader() {}

	public static void load(Activity activity, LinearLayout adLayout) {
	}

	public static void load(Activity activity, LinearLayout adLayout, AdPlacement placement,
			boolean suppressAdmob) {
	}
}
