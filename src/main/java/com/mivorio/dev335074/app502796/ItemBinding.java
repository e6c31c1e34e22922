package com.mivorio.dev335074.app502796;

import android.database.Cursor;
import android.view.View;

/** Shows the item at the cursor's row in a row view of rss_item. */
public interface ItemBinding {
	void bind(View itemView, Cursor cursor, boolean mediaSupported, String aspectRatio);
}
