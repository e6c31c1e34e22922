package com.mivorio.dev335074.app502796;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

/** Test helpers: a feed server on 127.0.0.1, the service run as it runs, and the stored items. */
final class Feeds implements AutoCloseable {
	private final HttpServer server;

	Feeds() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	static byte[] stub(String name) throws IOException {
		return Files.readAllBytes(Paths.get("stubs/feeds", name));
	}

	/** Serves body at path, gzip-encoded when asked; answers the URL. */
	String serve(String path, byte[] body, boolean gzip) {
		server.createContext(path, exchange -> {
			byte[] out = body;
			if (gzip) {
				java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
				try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
					zip.write(body);
				}
				out = bytes.toByteArray();
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream stream = exchange.getResponseBody()) {
				stream.write(out);
			}
		});
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	static Intent serviceIntent(String url, long channelId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssService.class);
		intent.putExtra("URL", url);
		intent.putExtra("CHANNEL_ID", channelId);
		intent.putExtra("MEDIA_SUPPORT", true);
		return intent;
	}

	/** Runs the service on the intent as the system runs a started IntentService. */
	static void run(Intent intent) {
		RssService service = Robolectric.buildService(RssService.class, intent).create().get();
		System.gc(); // as a phone may collect while the download waits
		service.onHandleIntent(intent);
		service.onDestroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static long channel(String link) {
		ContentValues values = new ContentValues();
		values.put("link", link);
		return android.content.ContentUris.parseId(RuntimeEnvironment.getApplication()
				.getContentResolver().insert(FeedContract.ChannelsTable.CONTENT_URI, values));
	}

	/** The channel's items, newest first, as "column|column|..." per row. */
	static List<String> items(long channelId, String... columns) {
		List<String> rows = new ArrayList<>();
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				FeedContract.FeedColumns.CONTENT_URI, columns, "channel_id = ?",
				new String[] { String.valueOf(channelId) }, null)) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < columns.length; i++) row.append(i == 0 ? "" : "|").append(cursor.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** Idles the main looper until the condition holds, the loaders' threads meanwhile going on. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
