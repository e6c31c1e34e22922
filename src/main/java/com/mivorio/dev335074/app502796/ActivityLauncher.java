/*
 * Starts the screen of the given intent from the given context.
 */
package com.mivorio.dev335074.app502796;

import android.content.Context;
import android.content.Intent;

public final class ActivityLauncher {
	private ActivityLauncher() {}

	public static void launch(Context context, Intent intent) {
		context.startActivity(intent);
	}
}
