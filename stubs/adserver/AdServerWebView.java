/*
 * Stand-in for the ad server (not part of the library): a Robolectric shadow of WebView that
 * plays the server's pages, reading the server's files (stubs/server/ or a test's folder) at the
 * URL that the library loads.
 *
 * Flow page, <unit>.html?action=...: "init" reads <unit>-feed.json beside it; when it cannot be
 * read the page calls reportFeedRequestError(), else setNotReadyParams(...) from the feed's
 * "frequency" object, when present, and processFeed(type, name, feed) from its "flow" object.
 * "show" calls showStickee(). Any other page is an offerwall page: readable, it calls
 * ready(false); else the web view's client gets onReceivedError. The page calls the bridge's
 * methods by reflection, on the main thread, after the load, as a page does.
 */
package adserver;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class AdServerWebView extends ShadowWebView {

	@RealObject
	private WebView webView;

	@Implementation
	@Override
	protected void loadUrl(final String url) {
		super.loadUrl(url);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				play(url);
			}
		});
	}

	private void play(String url) {
		Uri uri = Uri.parse(url);
		String action = uri.getQueryParameter("action");
		String page = url.replaceFirst("\\?.*", "");
		if (action == null) {
			if (read(page) != null) {
				call("MCOfferwallBridge", "ready", false);
			} else {
				getWebViewClient().onReceivedError(webView, -1, "not found", url);
			}
		} else if (action.equals("init")) {
			String feed = read(page.replaceFirst("\\.html$", "-feed.json"));
			if (feed == null) {
				call("MCFlowBridge", "reportFeedRequestError");
				return;
			}
			try {
				JSONObject json = new JSONObject(feed);
				JSONObject frequency = json.optJSONObject("frequency");
				if (frequency != null) {
					call("MCFlowBridge", "setNotReadyParams", frequency.getLong("seconds_between_shows"),
							frequency.getInt("max_shows"), frequency.getDouble("days_cooldown"),
							frequency.getBoolean("selective_show"));
				}
				JSONObject flow = json.getJSONObject("flow");
				call("MCFlowBridge", "processFeed", flow.getString("type"), flow.getString("name"), feed);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		} else if (action.equals("show")) {
			call("MCFlowBridge", "showStickee");
		}
	}

	private static String read(String url) {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private void call(String bridgeName, String methodName, Object... args) {
		Object bridge = getJavascriptInterface(bridgeName);
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
				try {
					method.setAccessible(true);
					method.invoke(bridge, args);
					return;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException("no " + methodName + " on " + bridgeName);
	}
}
