/*
 * Stand-in for the feed parser library, which no registry serves. It walks the XML with Android's
 * XmlPullParser and hands each element to the handlers that take it.
 */
package com.feed.parser;

import android.util.Xml;

import com.feed.parser.handler.ElementHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FeedParser<T> {
	/** Set to false to stop a parse at the next element. */
	public volatile boolean running = true;

	private final ElementHandler[] handlers;

	public FeedParser(ElementHandler[] handlers) {
		this.handlers = handlers;
	}

	public void parse(InputStream in, T target) throws FeedParseException, IOException {
		// Per open element: its name, the handlers that took it and its text so far.
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<ArrayList<ElementHandler>> taken = new ArrayList<ArrayList<ElementHandler>>();
		ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if (!running) return;
					String parent = names.isEmpty() ? "" : names.get(names.size() - 1);
					ArrayList<ElementHandler> handling = new ArrayList<ElementHandler>();
					for (ElementHandler handler : handlers) {
						if (handler.handles(parser.getNamespace(), parser.getName(), parent)) {
							handling.add(handler);
							handler.start(target, parser);
						}
					}
					names.add(parser.getName());
					taken.add(handling);
					texts.add(new StringBuilder());
				} else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
					texts.get(texts.size() - 1).append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					int last = names.size() - 1;
					String text = texts.remove(last).toString().trim();
					names.remove(last);
					for (ElementHandler handler : taken.remove(last)) {
						handler.end(target, text);
					}
				}
			}
		} catch (XmlPullParserException e) {
			throw new FeedParseException(e);
		}
	}
}
