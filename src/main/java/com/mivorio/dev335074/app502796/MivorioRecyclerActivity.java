package com.mivorio.dev335074.app502796;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * A screen whose layout holds a RecyclerView (R.id.list) showing the adapter from
 * createAdapter(). Layout style 0, a one-column list, is the one the screens use; the other
 * layout getters stay declared for styles none of them uses.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
	private RecyclerView.Adapter adapter;

	protected abstract RecyclerView.Adapter createAdapter();
	public abstract ItemBinding getItemBindingUtils();

	protected abstract int getLayoutStyle();
	protected abstract int getLayoutColumns();
	protected abstract int getDecorationType();
	protected abstract float getDecorationSize();
	protected abstract int getLayoutMaxSpansLandscape();
	protected abstract int getLayoutMaxSpansPortrait();
	protected abstract int getLayoutMinSpans();
	protected abstract boolean getLayoutMatchNaturalSpanSize();
	protected abstract float getLayoutMinSpanSize();
	protected abstract float getLayoutMaxSpanSize();
	protected abstract boolean getHandleCustomWindowColor();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecyclerView list = findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(this));
		// Decoration type 1 puts getDecorationSize() dp around each item.
		if (getDecorationType() == 1) {
			final int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					getDecorationSize(), getResources().getDisplayMetrics());
			list.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
						RecyclerView.State state) {
					outRect.set(space, space, space, space);
				}
			});
		}
		adapter = createAdapter();
		list.setAdapter(adapter);
	}

	protected void swapCursor(Cursor cursor) {
		((FeedAdapter) adapter).swapCursor(cursor);
	}
}
