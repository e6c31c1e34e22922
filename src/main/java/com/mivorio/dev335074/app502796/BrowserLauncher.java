package com.mivorio.dev335074.app502796;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BrowserLauncher {
	private BrowserLauncher() {}

	/** Hands the link to a browser; throws ActivityNotFoundException when none can take it. */
	public static void open(Context context, String url) throws ActivityNotFoundException {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
