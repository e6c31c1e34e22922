/*
 * Binds each cursor row to an rss_item view through the owning activity's ItemBinding. Taps on a
 * row or on its share button go to the listeners, with the cursor moved to that row. swapCursor
 * sets the cursor and redraws every row; until it is called, the list is empty. Row views hold no
 * item data of their own, so binding and both listeners read the shared cursor at the moment they
 * run.
 */
package com.mivorio.dev335074.app502796;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The feed items of a cursor, one rss_item row each, shown through the screen's ItemBinding.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {

	public interface ItemClickListener {
		void onItemClick(Cursor cursor, int position);
	}

	public interface ItemShareListener {
		void onItemShare(Cursor cursor, int position);
	}

	static final class ViewHolder extends RecyclerView.ViewHolder {
		ViewHolder(View itemView) {
			super(itemView);
		}
	}

	private final MivorioRecyclerActivity activity;
	private final ItemClickListener clickListener;
	private final ItemShareListener shareListener;
	private final boolean mediaSupported;
	private final String aspectRatio;
	private Cursor cursor;

	public FeedAdapter(MivorioRecyclerActivity activity, ItemClickListener clickListener,
			ItemShareListener shareListener, boolean mediaSupported, String aspectRatio) {
		this.activity = activity;
		this.clickListener = clickListener;
		this.shareListener = shareListener;
		this.mediaSupported = mediaSupported;
		this.aspectRatio = aspectRatio;
	}

	public void swapCursor(Cursor cursor) {
		this.cursor = cursor;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.rss_item, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the tap happens, not when the row was bound, so it
				// follows moved rows. moveToPosition returns false for NO_POSITION (-1) or for a
				// row past the end of a smaller swapped cursor, and the tap is then dropped.
				int position = holder.getAdapterPosition();
				if (cursor.moveToPosition(position)) clickListener.onItemClick(cursor, position);
			}
		});
		holder.itemView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				if (cursor.moveToPosition(position)) shareListener.onItemShare(cursor, position);
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The binding reads whatever row the cursor is on, so this move must come before bind.
		cursor.moveToPosition(position);
		activity.getItemBindingUtils().bind(holder.itemView, cursor, mediaSupported, aspectRatio);
	}
}
