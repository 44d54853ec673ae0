package com.ironsource.mobilcore;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the offerwall page calls: its readiness and errors go to the unit, its offer clicks,
 * impressions and close to the session that shows it.
 */
abstract class OfferwallBridge {

	interface SessionViewProvider {
		InterstitialSession getSession();
	}

	private final SessionViewProvider sessionViewProvider;

	OfferwallBridge(SessionViewProvider sessionViewProvider) {
		this.sessionViewProvider = sessionViewProvider;
	}

	public abstract void ready(boolean isFallback);

	public abstract void handleErrorState();

	public abstract String getOfferwallJson();

	public abstract String getFallbackOfferwallJson();

	/**
	 * Runs the call on the main thread with the session, when one shows.
	 */
	private void withSession(final SessionCall call) {
		// Page calls arrive on a web view thread. Posting moves them to the main thread, where the
		// dialog may be touched.
		MobileCore.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The session is read when the runnable runs, so a call that arrives after the
				// session has gone is dropped.
				InterstitialSession session = sessionViewProvider.getSession();
				if (session != null) {
					call.run(session);
				}
			}
		});
	}

	private interface SessionCall {
		void run(InterstitialSession session);
	}

	@JavascriptInterface
	public void offerClick(String offerJson) throws JSONException {
		// Parsing runs on the bridge thread. Malformed JSON throws back to the page, and nothing
		// is posted.
		final JSONObject offer = new JSONObject(offerJson);
		withSession(new SessionCall() {
			@Override
			public void run(InterstitialSession session) {
				session.offerClick(offer);
			}
		});
	}

	@JavascriptInterface
	public void impression(final String adId) {
		withSession(new SessionCall() {
			@Override
			public void run(InterstitialSession session) {
				session.impression(adId);
			}
		});
	}

	@JavascriptInterface
	public void close() {
		withSession(new SessionCall() {
			@Override
			public void run(InterstitialSession session) {
				session.close();
			}
		});
	}
}
