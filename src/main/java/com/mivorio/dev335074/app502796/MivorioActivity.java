package com.mivorio.dev335074.app502796;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the theme handed in as the ThemeResourceId extra, sets the
 * screen's layout through the setContentView() hook and shows Up in the action bar when the
 * screen's parent is reachable.
 */
public abstract class MivorioActivity extends FragmentActivity {

	/** Answers whether the home screen lists a screen, so that Up can return to it. */
	public static class ActivityHelper {
		public boolean isReachable(MivorioActivity activity, String style) {
			String className = activity.getClass().getName();
			for (String name : activity.getParentClassNamesArray()) {
				if (className.equals(activity.getPackageName() + "." + name)) return true;
			}
			return false;
		}
	}

	// Analytics has no service here: these stay declared and uncalled.
	protected abstract String getActivityTitleForAnalytics();
	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean isDetailActivity();
	protected abstract boolean isToolbarEnabled();
	protected abstract void setContentView();
	public abstract String[] getParentClassNamesArray();
	protected abstract boolean isParentReachable();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int theme = getIntent().getIntExtra("ThemeResourceId", 0);
		if (theme != 0) setTheme(theme);
		super.onCreate(savedInstanceState);
		setContentView();
		if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
	}

	/** Ads load with the screen; this hook is for a later load. */
	public void onDelayedAdLoad() {
	}

	protected void setToolbarTitle(int resId) {
		setTitle(resId);
	}

	protected void setToolbarTitle(String title) {
		setTitle(title);
	}

	/** Up returns to the home screen. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			ActivityLauncher.launch(this, ActivityTitles.createIntent(this, HomeActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
