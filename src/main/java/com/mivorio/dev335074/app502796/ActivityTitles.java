package com.mivorio.dev335074.app502796;

import android.content.Context;
import android.content.Intent;

/**
 * The screens' titles, kept in activity_000_titles beside activity_000_classes.
 */
public final class ActivityTitles {
	private ActivityTitles() {}

	/** The title of the screen at index in activity_000_classes; "" for -1. */
	public static String get(Context context, int index) {
		if (index < 0) return "";
		return context.getResources().getStringArray(R.array.activity_000_titles)[index];
	}

	/** Opens the screen, or returns to it when it is already on the back stack. */
	public static Intent createIntent(Context context, Class<?> activityClass) {
		return new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
