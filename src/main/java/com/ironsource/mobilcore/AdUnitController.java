package com.ironsource.mobilcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Base of an ad unit: loads its feed, runs its flow on the ad server's flow page and opens its
 * offers.
 */
abstract class AdUnitController {

	/**
	 * What a unit loads: its name, the folder of its assets, the feed's key and the bridge that
	 * the flow page calls.
	 */
	static final class UnitConfig {
		final MobileCore.AD_UNITS unit;
		final String unitName;
		final String assetsDir;
		final String feedKey;
		final ActionKey initAction;
		final JsBridgeBase bridge;

		UnitConfig(MobileCore.AD_UNITS unit, String unitName, String assetsDir, String feedKey, ActionKey initAction,
				JsBridgeBase bridge) {
			this.unit = unit;
			this.unitName = unitName;
			this.assetsDir = assetsDir;
			this.feedKey = feedKey;
			this.initAction = initAction;
			this.bridge = bridge;
		}
	}

	/**
	 * Extra data of an offer click, sent with the click report.
	 */
	static final class ClickInfo {
		public String payload;
	}

	protected Context appContext;
	protected String baseDir;
	protected String flowType;
	protected String flowName;
	/**
	 * This runs as a base field initializer, before any subclass field is set, so createConfig
	 * must not read subclass fields.
	 */
	private final UnitConfig config = createConfig();
	private WebView flowView;

	protected abstract String getPlacementKey();

	protected abstract boolean isInInitState();

	protected abstract UnitConfig createConfig();

	protected void onLoadStarted() {
		debug("onLoadStarted");
	}

	/**
	 * Replaces the flow web view with a new one that carries the unit's bridge as "MCFlowBridge".
	 * reload calls this only when a cycle starts. MobileCore.init must have set the context first.
	 */
	protected void initMembers() {
		appContext = MobileCore.getContext();
		// No separator follows assetsDir: assetsDir "x" gives "<files dir>/x".
		baseDir = appContext.getFilesDir().getPath() + "/" + config.assetsDir;
		flowView = new WebView(appContext);
		flowView.getSettings().setJavaScriptEnabled(true);
		flowView.addJavascriptInterface(config.bridge, "MCFlowBridge");
	}

	final String getUnitName() {
		return config.unitName;
	}

	final void debug(String msg) {
		Logger.log(getUnitName() + " | " + msg, 55);
	}

	final void debug(String where, String msg) {
		debug(where + " | " + msg);
	}

	final void info(String where, String msg) {
		Logger.log(getUnitName() + " | " + where + " | " + msg, 4);
	}

	/**
	 * Fetches the feed in the background and stores it, then starts the flow with the init
	 * action. A load that starts outside the init state (the first, or one after a show) starts a
	 * new load cycle through initMembers; a retry within the cycle does not.
	 */
	final void reload() {
		// This is fixed when reload is called, not when the feed arrives. A null flowView before
		// the first load forces initMembers.
		final boolean newCycle = flowView == null || !isInInitState();
		AdUnitReadyStore.executeTask(new AsyncTask<Object, Void, String>() {
			@Override
			protected String doInBackground(Object... params) {
				try {
					// Resolved against serverUrl: feedKey "k" reads "<serverUrl>k.json".
					return NetworkUtils.readText(config.feedKey + ".json");
				} catch (Exception e) {
					debug("reload", "feed not fetched: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String feed) {
				// A failed fetch keeps the feed stored earlier, and the flow starts anyway.
				if (feed != null) {
					ConfigManager.getInstance().putJson(config.feedKey, feed);
				}
				if (newCycle) {
					initMembers();
				}
				// The load counts as started before the init action is sent to the flow page.
				onLoadStarted();
				reportFlowAction(config.initAction, "");
			}
		}, null);
	}

	/**
	 * Loads the flow page with the action and its parameters; the page answers through the
	 * bridge.
	 */
	final void reportFlowAction(ActionKey action, String params) {
		// serverUrl must end with "/". Unit "u" and key "a" give "<serverUrl>u.html?action=a".
		String url = MobileCore.serverUrl + getUnitName() + ".html?action=" + action.getKey();
		// params is appended as is after "&", so it must already be URL-encoded. This needs
		// flowView, which initMembers sets.
		flowView.loadUrl(TextUtils.isEmpty(params) ? url : url + "&" + params);
	}

	final void openOffer(Activity activity, JSONObject offer, String flowName, String flowType) {
		openOffer(activity, offer, flowName, flowType, null);
	}

	/**
	 * Reports the click, then opens the offer's click URL; an http(s) URL is followed through its
	 * redirects in the background while the preloader shows.
	 */
	final void openOffer(final Activity activity, JSONObject offer, String flowName, String flowType,
			ClickInfo clickInfo) {
		ErrorReporter report = ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_RES)
				.setUnit(getUnitName(), getPlacementKey()).setAction(ReportConstants.ReportAction.REPORT_ACTION_CLICK)
				.setOffer(offer);
		// The payload is added only when both the info and its payload are present.
		if (clickInfo != null && clickInfo.payload != null) {
			report.addExtra("payload", clickInfo.payload);
		}
		// The click is reported before opening, whatever the opening does.
		report.send();
		String click = offer.optString("click");
		// A missing "click" reads as "", which takes this branch. Non-http schemes are opened
		// without redirects.
		if (!click.startsWith("http")) {
			startView(activity, click);
			return;
		}
		// The preloader shows until onPostExecute dismisses it, then the final URL is opened.
		AnimationUtils.show(activity);
		AdUnitReadyStore.executeTask(new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... urls) {
				// followRedirects does not throw IOException; on failure it returns the last URL
				// it reached.
				return NetworkUtils.followRedirects(urls[0]);
			}

			@Override
			protected void onPostExecute(String url) {
				AnimationUtils.dismiss();
				startView(activity, url);
			}
		}, new String[] { click });
	}

	private void startView(Activity activity, String url) {
		debug("openOffer", "opening " + url);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
