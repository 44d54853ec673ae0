package com.ironsource.mobilcore;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the offerwall page; the page reaches the unit through its OfferwallBridge.
 */
final class FeedWebView extends WebView {

	FeedWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	void setBridge(OfferwallBridge bridge) {
		// The page reaches the bridge as "MCOfferwallBridge". Only methods annotated with
		// @JavascriptInterface can be called from it.
		addJavascriptInterface(bridge, "MCOfferwallBridge");
	}
}
