/*
 * Stand-in for the feed parser library, which no registry serves: the element handler type that
 * FeedParser calls for each element a handler takes.
 */
package com.feed.parser.handler;

import org.xmlpull.v1.XmlPullParser;

public interface ElementHandler {
	/** Whether this handler takes the element: its namespace URI, local name and parent's name. */
	boolean handles(String namespace, String name, String parentName);

	/** At the element's start tag; the parser stands on it, so its attributes can be read. */
	void start(Object target, XmlPullParser parser);

	/** At the element's end tag, with the text it held. */
	void end(Object target, String text);
}
