package com.mivorio.dev335074.app502796;

/** Where an ad is shown. */
public enum AdPlacement {
	CONTENT
}
