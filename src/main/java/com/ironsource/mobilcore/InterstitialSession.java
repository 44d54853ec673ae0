package com.ironsource.mobilcore;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Shows the offerwall's web view full screen in a dialog, and hands the page's calls to its
 * listener.
 */
final class InterstitialSession {

	interface SessionListener {
		void onSessionShow();

		void onSessionImpressionReport(String adId);

		void onSessionHide();

		void onOfferClick(Activity activity, JSONObject offer, String flowName, String flowType,
				AdUnitController.ClickInfo clickInfo);
	}

	private final Activity activity;
	private final WebView webView;
	private final String flowName;
	private final String flowType;
	private final SessionListener listener;
	private Dialog dialog;

	InterstitialSession(Activity activity, WebView webView, String placementKey, String unitName, String flowName,
			SessionListener listener, String flowType) {
		this.activity = activity;
		this.webView = webView;
		this.flowName = flowName;
		this.flowType = flowType;
		this.listener = listener;
	}

	void show() {
		// Back goes through close, so the listener hears about the hide.
		dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
			@Override
			public void onBackPressed() {
				close();
			}
		};
		// A view can have only one parent. Adding it to the dialog while it is still attached
		// elsewhere would throw.
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		dialog.setContentView(webView);
		dialog.show();
		// The listener is told only after the dialog shows.
		listener.onSessionShow();
	}

	/**
	 * Hides a showing session and tells the listener; a session that does not show is left as it
	 * is.
	 */
	void close() {
		// A second close, or a close before show, does nothing. The listener hears each hide once.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			listener.onSessionHide();
		}
	}

	void offerClick(JSONObject offer) {
		// A new, empty ClickInfo is passed, so no payload goes with the click report.
		listener.onOfferClick(activity, offer, flowName, flowType, new AdUnitController.ClickInfo());
	}

	void impression(String adId) {
		listener.onSessionImpressionReport(adId);
	}
}
