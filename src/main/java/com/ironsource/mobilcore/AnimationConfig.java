package com.ironsource.mobilcore;

import android.os.AsyncTask;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

final class AnimationConfig {

	/**
	 * The object of the named asset in the feed's "assets", or null.
	 */
	static JSONObject getAsset(JSONObject stickeezData, String name) {
		// A missing "assets" or a missing asset gives null instead of throwing.
		JSONObject assets = stickeezData.optJSONObject("assets");
		return assets == null ? null : assets.optJSONObject(name);
	}

	/**
	 * Downloads every asset into downloadDir in the background and verifies it into extractDir,
	 * then tells whether all of them passed.
	 */
	static void loadAssets(final JSONObject stickeezData, final String downloadDir, final String extractDir,
			final AdUnitReadyStore.ResourceListener listener) {
		AdUnitReadyStore.executeTask(new AsyncTask<Object, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				try {
					// Unlike getAsset, a feed without "assets" throws here, and the load ends as
					// failed.
					JSONObject assets = stickeezData.getJSONObject("assets");
					for (Iterator<String> names = assets.keys(); names.hasNext();) {
						JSONObject asset = assets.getJSONObject(names.next());
						// Each asset needs "filename" and "url"; missing either fails the whole
						// load.
						File file = new File(downloadDir, asset.getString("filename"));
						NetworkUtils.download(asset.getString("url"), file);
						// The first asset that fails ends the loop. Files already downloaded or
						// extracted stay on disk.
						if (!FileVerifier.verify(extractDir, file)) {
							throw new Exception("Invalid asset " + file.getName());
						}
					}
					return true;
				} catch (Exception e) {
					ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR).setException(e).send();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean allOk) {
				// This runs on the main thread with the result.
				listener.onAllComplete(allOk);
			}
		}, null);
	}
}
