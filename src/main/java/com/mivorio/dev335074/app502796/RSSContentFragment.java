/*
 * Builds an item's page from its arguments alone, so a page that the fragment manager recreates
 * shows the same item. newInstance packs title, link, content, date and the open-in-app choice
 * into the Bundle that onCreateView reads back.
 */
package com.mivorio.dev335074.app502796;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * One item's page: title, date and the content HTML, or the link's page when links open in the
 * app.
 */
public class RSSContentFragment extends Fragment {

	public static RSSContentFragment newInstance(String title, String link, String content,
			String date, boolean openLinkInApp) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("link", link);
		args.putString("content", content);
		args.putString("date", date);
		args.putBoolean("openLinkInApp", openLinkInApp);
		RSSContentFragment fragment = new RSSContentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
		((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
		((TextView) view.findViewById(R.id.date)).setText(args.getString("date"));
		WebView web = view.findViewById(R.id.web);
		if (args.getBoolean("openLinkInApp")) {
			web.loadUrl(args.getString("link"));
		} else {
			// The item's link serves as the base URL, so relative links and images in the content
			// resolve against the item's page.
			web.loadDataWithBaseURL(args.getString("link"), args.getString("content"),
					"text/html", "utf-8", null);
		}
		return view;
	}
}
