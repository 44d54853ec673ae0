package com.ironsource.mobilcore;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the feeds that the units load, across restarts, and prepares their ads' images.
 */
final class ConfigManager {

	private static ConfigManager instance;

	/**
	 * A lazily created singleton; synchronized so that threads racing on the first call get one
	 * instance.
	 */
	static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * The JSON stored under key, or null when there is none.
	 */
	JSONObject getJson(String key) {
		try {
			// Stored with a "config_" prefix: key "k" lives under "config_k". Text that does not
			// parse as JSON reads as null.
			String json = AdUnitReadyStore.prefs().getString("config_" + key, null);
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	void putJson(String key, String json) {
		AdUnitReadyStore.prefs().edit().putString("config_" + key, json).apply();
	}

	/**
	 * Where the image of an ad is kept once downloaded.
	 */
	static File getImageFile(String img) {
		// Only the last path segment names the file: ".../a/b.png" becomes "ads/b.png", so two
		// URLs ending the same way share one file.
		return new File(MobileCore.getContext().getFilesDir(), "ads/" + Uri.parse(img).getLastPathSegment());
	}

	/**
	 * Downloads each ad's "img" in the background, then tells whether all of them arrived.
	 */
	void prepareResources(final JSONObject feed, final AdUnitReadyStore.AssetCallback callback) {
		AdUnitReadyStore.executeTask(new AsyncTask<Object, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				// A feed without "ads" gives null here; the loop then throws, and the failure is
				// reported as false.
				JSONArray ads = feed.optJSONArray("ads");
				try {
					for (int i = 0; i < ads.length(); i++) {
						String img = ads.getJSONObject(i).getString("img");
						// The first failed download ends the loop, and the images before it stay
						// on disk.
						NetworkUtils.download(img, getImageFile(img));
					}
					return true;
				} catch (Exception e) {
					ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR).setException(e).send();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean allDownloaded) {
				callback.onComplete(allDownloaded);
			}
		}, null);
	}
}
