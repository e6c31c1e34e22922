package com.mivorio.dev335074.app502796;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * Title, date relative to now and summary text; with media on and an image link, the image at
 * the aspect ratio given as "width:height", fetched off the main thread.
 */
public class DefaultItemBinding implements ItemBinding {

	private static String text(Cursor cursor, String column) {
		String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
		return value == null ? "" : value;
	}

	@Override
	public void bind(View itemView, Cursor cursor, boolean mediaSupported, String aspectRatio) {
		((TextView) itemView.findViewById(R.id.title)).setText(text(cursor, "title"));
		Date pubDate = DateUtils.parseDate(text(cursor, "pubdate"));
		((TextView) itemView.findViewById(R.id.date)).setText(
				pubDate == null ? "" : DateUtils.formatRelative(pubDate, new Date()));
		((TextView) itemView.findViewById(R.id.summary)).setText(
				Html.fromHtml(text(cursor, "summary")).toString().trim());

		final ImageView image = itemView.findViewById(R.id.image);
		String link = text(cursor, "thumb").equals("") ? text(cursor, "media_link") : text(cursor, "thumb");
		image.setTag(link);
		image.setImageDrawable(null);
		if (!mediaSupported || link.equals("")) {
			image.setVisibility(View.GONE);
			return;
		}
		String[] ratio = aspectRatio.split(":");
		image.getLayoutParams().height = itemView.getResources().getDisplayMetrics().widthPixels
				* Integer.parseInt(ratio[1]) / Integer.parseInt(ratio[0]);
		image.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(link).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					image.post(new Runnable() {
						@Override
						public void run() {
							// The row may show another item by now.
							if (link.equals(image.getTag())) image.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					// the row keeps no image
				}
			}
		}).start();
	}
}
