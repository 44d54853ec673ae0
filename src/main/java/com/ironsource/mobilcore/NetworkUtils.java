/*
 * Network helpers for the units. Relative paths resolve against MobileCore.serverUrl, readText and
 * download stream their data through copy, and followRedirects walks redirects by hand.
 */
package com.ironsource.mobilcore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

final class NetworkUtils {

	static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A URL relative to the ad server's URL is resolved against it.
	 */
	static URL resolve(String url) throws IOException {
		// An absolute url replaces the base entirely, while a relative one such as "x.json" lands
		// under the base's folder. This needs serverUrl set by MobileCore.init first.
		return new URL(new URL(MobileCore.serverUrl), url);
	}

	static String readText(String url) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(resolve(url).openStream(), out);
		return out.toString("UTF-8");
	}

	static void download(String url, File target) throws IOException {
		// Creates the target's folders first; a file already there is overwritten.
		target.getParentFile().mkdirs();
		copy(resolve(url).openStream(), new FileOutputStream(target));
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed even when reading fails, so callers hand over both of them.
			in.close();
			out.close();
		}
	}

	/**
	 * Follows the HTTP redirects of url and returns the last location; a URL that is not http(s)
	 * is returned as it is.
	 */
	static String followRedirects(String url) {
		try {
			// At most 10 hops, so a redirect loop ends at the last location reached.
			for (int hops = 0; hops < 10 && url.startsWith("http"); hops++) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setInstanceFollowRedirects(false);
				String location = conn.getResponseCode() / 100 == 3 ? conn.getHeaderField("Location") : null;
				conn.disconnect();
				if (location == null) {
					break;
				}
				// A relative Location is resolved against the current url.
				url = URI.create(url).resolve(location).toString();
			}
		} catch (IOException e) {
			// On a network error the url reached so far is returned.
			ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR).setException(e).send();
		}
		return url;
	}
}
