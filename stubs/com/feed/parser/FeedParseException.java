/*
 * Stand-in for the feed parser library, which no registry serves: thrown for XML that cannot be
 * read.
 */
package com.feed.parser;

public class FeedParseException extends Exception {
	public FeedParseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
