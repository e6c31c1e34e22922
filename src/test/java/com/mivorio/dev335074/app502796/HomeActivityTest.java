/*
 * Checks that the package's launch intent resolves to HomeActivity, that its ListView lists the
 * seven screen titles in a fixed order, and that tapping a row starts the activity for that row.
 */
package com.mivorio.dev335074.app502796;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void launcherListsTheSevenScreensByTitleAndOpensTheTappedOne() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mivorio.dev335074.app502796");
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		ListView list = home.getListView();
		String[] titles = { "World News", "Technology", "Science", "Sports", "Photos", "Culture", "Travel" };
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) assertEquals(titles[i], list.getAdapter().getItem(i));

		// Position 4 is "Photos", whose screen is Rss71477.
		shadowOf(list).performItemClick(4);
		assertEquals(Rss71477.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
