/*
 * Builds, for each feed format, the list of element handlers a parse walks through. An ItemHandler
 * opens and closes an item on the FeedWriter target. A FieldHandler copies an element's text, or
 * one of its attributes, into a column of the open item. A handler matches on namespace and local
 * name, and a field handler also on the parent element's name. addParsers only delegates to the
 * Format, which appends its handlers in a fixed order.
 */
package com.mivorio.dev335074.app502796;

import com.feed.parser.handler.ElementHandler;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * The element handlers of each feed format. They turn a format's item elements into the items a
 * FeedWriter stores.
 */
public class FeedParserSet {
	/**
	 * These are compared exactly with the parser's namespace. Plain RSS 2.0 elements carry no
	 * namespace, which is why RssFormat passes the empty string.
	 */
	static final String RSS1 = "http://purl.org/rss/1.0/";
	static final String ATOM = "http://www.w3.org/2005/Atom";
	static final String CONTENT = "http://purl.org/rss/1.0/modules/content/";
	static final String DC = "http://purl.org/dc/elements/1.1/";
	static final String MEDIA = "http://search.yahoo.com/mrss/";

	/** Starts an item at the item element and ends it at its end tag. */
	static final class ItemHandler implements ElementHandler {
		private final String namespace;
		private final String name;

		ItemHandler(String namespace, String name) {
			this.namespace = namespace;
			this.name = name;
		}

		@Override
		public boolean handles(String namespace, String name, String parentName) {
			// The parent is not checked here, so an item element matches wherever it appears.
			return this.namespace.equals(namespace) && this.name.equals(name);
		}

		@Override
		public void start(Object target, XmlPullParser parser) {
			((FeedWriter) target).startItem();
		}

		@Override
		public void end(Object target, String text) {
			((FeedWriter) target).endItem();
		}
	}

	/** Puts an item element's text, or one of its attributes, into a column. */
	static class FieldHandler implements ElementHandler {
		private final String namespace;
		private final String parent;
		private final String name;
		private final String column;
		private final String attribute;

		FieldHandler(String namespace, String parent, String name, String column, String attribute) {
			this.namespace = namespace;
			this.parent = parent;
			this.name = name;
			this.column = column;
			this.attribute = attribute;
		}

		FieldHandler(String namespace, String parent, String name, String column) {
			this(namespace, parent, name, column, null);
		}

		@Override
		public boolean handles(String namespace, String name, String parentName) {
			return this.namespace.equals(namespace) && this.name.equals(name)
					&& parent.equals(parentName);
		}

		@Override
		public void start(Object target, XmlPullParser parser) {
			// Attribute fields store at the start tag, while the parser still holds the
			// attributes. A missing attribute gives null, which FeedWriter.put ignores.
			if (attribute != null) ((FeedWriter) target).put(column, parser.getAttributeValue(null, attribute));
		}

		@Override
		public void end(Object target, String text) {
			// Text fields store at the end tag, once the element's text is complete; an attribute
			// field stores nothing here.
			if (attribute == null) ((FeedWriter) target).put(column, text);
		}
	}

	public abstract static class Format {
		abstract void add(List<ElementHandler> parsers, boolean mediaSupported, boolean enclosures);
	}

	/** RSS 2.0; mediaRss also reads Media RSS's media:content and media:thumbnail. */
	public static final class RssFormat extends Format {
		private final boolean mediaRss;

		public RssFormat(boolean mediaRss) {
			this.mediaRss = mediaRss;
		}

		@Override
		void add(List<ElementHandler> parsers, boolean mediaSupported, boolean enclosures) {
			parsers.add(new ItemHandler("", "item"));
			parsers.add(new FieldHandler("", "item", "title", "title"));
			parsers.add(new FieldHandler("", "item", "link", "link"));
			// Two handlers match description, each naming its own column, so the same text can
			// fill both description and summary.
			parsers.add(new FieldHandler("", "item", "description", "description"));
			parsers.add(new FieldHandler("", "item", "description", "summary"));
			parsers.add(new FieldHandler("", "item", "pubDate", "pubdate"));
			parsers.add(new FieldHandler(CONTENT, "item", "encoded", "content"));
			// Example: with mediaSupported true, enclosures false and mediaRss true, only the two
			// Media RSS handlers are added, so media_link comes from media:content and never from
			// an enclosure.
			if (mediaSupported && enclosures) {
				parsers.add(new FieldHandler("", "item", "enclosure", "media_link", "url"));
			}
			if (mediaSupported && mediaRss) {
				parsers.add(new FieldHandler(MEDIA, "item", "content", "media_link", "url"));
				parsers.add(new FieldHandler(MEDIA, "item", "thumbnail", "thumb", "url"));
			}
		}
	}

	/** Atom entries; the entry's link is its alternate link. */
	public static final class AtomFormat extends Format {
		@Override
		void add(List<ElementHandler> parsers, boolean mediaSupported, boolean enclosures) {
			parsers.add(new ItemHandler(ATOM, "entry"));
			parsers.add(new FieldHandler(ATOM, "entry", "title", "title"));
			// The link field is overridden to skip any link whose rel is set to something other
			// than alternate, so an entry's self or enclosure links do not fill the link column.
			parsers.add(new FieldHandler(ATOM, "entry", "link", "link", "href") {
				@Override
				public void start(Object target, XmlPullParser parser) {
					String rel = parser.getAttributeValue(null, "rel");
					if (rel == null || rel.equals("alternate")) super.start(target, parser);
				}
			});
			parsers.add(new FieldHandler(ATOM, "entry", "summary", "summary"));
			parsers.add(new FieldHandler(ATOM, "entry", "content", "content"));
			// updated and published both write pubdate. When both are handled, the later put wins,
			// because ContentValues keeps one value per key.
			parsers.add(new FieldHandler(ATOM, "entry", "updated", "pubdate"));
			parsers.add(new FieldHandler(ATOM, "entry", "published", "pubdate"));
		}
	}

	/** RSS 1.0 (RDF) items in the RSS 1.0 namespace. */
	public static final class RdfFormat extends Format {
		@Override
		void add(List<ElementHandler> parsers, boolean mediaSupported, boolean enclosures) {
			parsers.add(new ItemHandler(RSS1, "item"));
			parsers.add(new FieldHandler(RSS1, "item", "title", "title"));
			parsers.add(new FieldHandler(RSS1, "item", "link", "link"));
			parsers.add(new FieldHandler(RSS1, "item", "description", "description"));
			parsers.add(new FieldHandler(RSS1, "item", "description", "summary"));
		}
	}

	/** The modules RSS 1.0 items carry: dc:date and content:encoded. */
	public static final class RdfSecondaryFormat extends Format {
		/**
		 * These handlers open no item of their own. They put into the item that another list
		 * entry's startItem opened.
		 */
		@Override
		void add(List<ElementHandler> parsers, boolean mediaSupported, boolean enclosures) {
			parsers.add(new FieldHandler(DC, "item", "date", "pubdate"));
			parsers.add(new FieldHandler(CONTENT, "item", "encoded", "content"));
		}
	}

	/**
	 * Adds the format's handlers. mediaSupported adds its media handlers; enclosures lets an RSS
	 * enclosure be the item's media (the Flickr mode passes false: its media are Media RSS's).
	 */
	public void addParsers(List<ElementHandler> parsers, Format format, boolean mediaSupported,
			boolean enclosures) {
		format.add(parsers, mediaSupported, enclosures);
	}
}
