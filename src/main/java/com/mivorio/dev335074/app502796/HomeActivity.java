/*
 * Lists the titles of the screens named in activity_000_classes, index by index. A tap loads the
 * class named by the package name plus that entry and starts it with clear-top, so a screen
 * already on the back stack is brought back instead of stacked again.
 */
package com.mivorio.dev335074.app502796;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start: lists the feed screens of activity_000_classes by title and opens the tapped one.
 */
public class HomeActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = new String[getResources().getStringArray(R.array.activity_000_classes).length];
		for (int i = 0; i < titles.length; i++) titles[i] = ActivityTitles.get(this, i);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		String name = getResources().getStringArray(R.array.activity_000_classes)[position];
		try {
			ActivityLauncher.launch(this, ActivityTitles.createIntent(this,
					Class.forName(getPackageName() + "." + name)));
		} catch (ClassNotFoundException e) {
			// An entry that names no class in the app's package ends the app with
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
