package com.mivorio.dev335074.app502796;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per cursor row, each built by createFragment on the cursor moved to that row.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {
	private Cursor cursor;

	public CursorPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	public abstract Fragment createFragment(Cursor cursor);

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		cursor.moveToPosition(position);
		return createFragment(cursor);
	}

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	/** Pages are built anew when the cursor changes. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
