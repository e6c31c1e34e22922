/*
 * Serves channels and items from one SQLite database through a UriMatcher. table() maps each URI
 * to its table, and select() with args() narrows a URI carrying an id to that row by appending an
 * _id clause and its value. Updates, deletes and inserts of new rows notify the table's base URI.
 * That is also the notification URI set on query cursors, so a cursor on a table hears of every
 * such change. Inserting a channel whose link is already stored returns the existing row.
 */
package com.mivorio.dev335074.app502796;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores channels and their items in SQLite behind FeedContract's URIs. A URI with an id reaches
 * that one row; items come newest first.
 */
public class FeedProvider extends ContentProvider {
	private static final int CHANNELS = 1;
	private static final int CHANNEL_ID = 2;
	private static final int ITEMS = 3;
	private static final int ITEM_ID = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(FeedContract.AUTHORITY, "channels", CHANNELS);
		MATCHER.addURI(FeedContract.AUTHORITY, "channels/#", CHANNEL_ID);
		MATCHER.addURI(FeedContract.AUTHORITY, "items", ITEMS);
		MATCHER.addURI(FeedContract.AUTHORITY, "items/#", ITEM_ID);
	}

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "feeds.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
					+ " link TEXT UNIQUE, last_update TEXT)");
			db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
					+ " title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT,"
					+ " media_link TEXT, pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private Helper helper;

	@Override
	public boolean onCreate() {
		helper = new Helper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CHANNELS:
		case CHANNEL_ID:
			return "channels";
		case ITEMS:
		case ITEM_ID:
			return "items";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static Uri tableUri(Uri uri) {
		return table(uri).equals("channels") ? FeedContract.ChannelsTable.CONTENT_URI
				: FeedContract.FeedColumns.CONTENT_URI;
	}

	private static boolean hasId(Uri uri) {
		int match = MATCHER.match(uri);
		return match == CHANNEL_ID || match == ITEM_ID;
	}

	/** With an id in the URI, the selection is narrowed to that row; args() adds its value. */
	private static String select(Uri uri, String selection) {
		if (!hasId(uri)) return selection;
		// Example: selection "channel_id = ?" on items/7 becomes "(channel_id = ?) AND _id = ?"
		// with args [channel, "7"]. The parentheses keep an OR in the caller's selection from
		// getting around the id check.
		return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (!hasId(uri)) return selectionArgs;
		String[] args = selectionArgs == null ? new String[1]
				: java.util.Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
		args[args.length - 1] = String.valueOf(ContentUris.parseId(uri));
		return args;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(tableUri(uri), null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = table(uri);
		// The default order is newest first. pubdate is stored as DateUtils' sortable UTC text, so
		// string order is time order, and _id breaks ties. Empty or null pubdates sort last.
		if (sortOrder == null && table.equals("items")) sortOrder = "pubdate DESC, _id";
		Cursor cursor = helper.getReadableDatabase().query(table, projection,
				select(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		// Even for an id URI, the cursor watches the table's base URI, which is where notifyChange
		// posts.
		cursor.setNotificationUri(getContext().getContentResolver(), tableUri(uri));
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** A channel whose link is already stored is not added again: its row's URI is answered. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = table(uri);
		if (table.equals("channels")) {
			// MAX runs over at most one row, because link is UNIQUE, and COALESCE gives -1 when
			// nothing matches. A null link matches no row, so such a channel is inserted anew.
			long id = DatabaseUtils.longForQuery(db,
					"SELECT COALESCE(MAX(_id), -1) FROM channels WHERE link = ?",
					new String[] { values.getAsString("link") });
			// An existing channel returns without notifying, since nothing changed.
			if (id != -1) return ContentUris.withAppendedId(tableUri(uri), id);
		}
		// insertOrThrow raises SQLException on a constraint failure instead of returning -1.
		long id = db.insertOrThrow(table, null, values);
		notifyChange(uri);
		return ContentUris.withAppendedId(tableUri(uri), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values,
				select(uri, selection), args(uri, selectionArgs));
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), select(uri, selection),
				args(uri, selectionArgs));
		notifyChange(uri);
		return count;
	}
}
