/*
 * Tests the handle's action types and the preloader. With an "offerwall" action, the handle opens
 * a full-screen dialog whose WebView loads the target_url and exposes MCOfferwallBridge; the tests
 * drive that bridge for clicks, impressions and close. With a "direct" action, the handle opens
 * the first ad at once. With the default panel flow, an http click keeps a preloader dialog up
 * while its redirects resolve. The other tests cover the preloader frames unpacked at init, an
 * undecodable frame, and an unreadable offerwall page that makes the load retry. Reports are
 * counted from log lines that start with "report ".
 */
package com.ironsource.mobilcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OfferwallPreloaderTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		LibraryHarness.reset();
	}

	/** The stand-in's feed with the given action. */
	private static JSONObject feed(JSONObject action) throws Exception {
		JSONObject feed = LibraryHarness.feed();
		// Replaces the action object of stickeez_data in the default feed.
		feed.getJSONObject("stickeez_data").put("action", action);
		return feed;
	}

	/** Shows the stickee of the feed on a new activity; returns its layout, laid over the decor view. */
	private StickeezLayout show(JSONObject feed) throws Exception {
		activity = LibraryHarness.show(feed);
		StickeezLayout layout = StickeezManager.getInstance().layoutContainer;
		// The layout is attached directly to the decor view, not to the content view.
		assertSame(activity.getWindow().getDecorView(), layout.getParent());
		return layout;
	}

	/** The number of reports logged with the action and the placement. */
	private static long reported(String action, String placement) {
		// Counts log lines that start with "report " and contain both the placement and the action
		// as JSON key-value text.
		return ShadowLog.getLogs().stream().map(item -> item.msg).filter(msg -> msg.startsWith("report ")
				&& msg.contains("\"placement\":\"" + placement + "\"") && msg.contains("\"action\":\"" + action + "\"")).count();
	}

	private Intent started() {
		// Takes the next started intent off the queue, so each call returns a later one.
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void offerwallPageOpensFullScreenFromTheHandleAndReachesTheUnit() throws Exception {
		// A local HTML file, written to a temp file, serves as the offerwall's target_url.
		String page = Files.write(Files.createTempFile("offerwall", ".html"), "<html/>".getBytes()).toUri().toString();
		StickeezLayout layout = show(feed(new JSONObject().put("type", "offerwall").put("target_url", page)));
		layout.getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// After 1000 ms of looper time, the layout has left the decor view while the dialog stays
		// open.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertNull(layout.getParent());

		// The offerwall WebView is the first child of the dialog's content view.
		WebView wall = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The bridge is the object the WebView registered under MCOfferwallBridge.
		OfferwallBridge bridge = (OfferwallBridge) Shadows.shadowOf(wall).getJavascriptInterface("MCOfferwallBridge");
		// offerClick takes a JSON object whose click URL is the one started.
		bridge.offerClick("{\"click\": \"market://details?id=com.example.wall\"}");
		bridge.impression("ad7");
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=com.example.wall", started().getDataString());
		Field flowView = AdUnitController.class.getDeclaredField("flowView");
		flowView.setAccessible(true);
		// flowView is a private field of AdUnitController, read off the manager instance;
		// impression("ad7") makes it load a URL with action=visible&appId=ad7.
		String url = Shadows.shadowOf((WebView) flowView.get(StickeezManager.getInstance())).getLastLoadedUrl();
		assertTrue(url, url.contains("action=visible&appId=ad7"));

		bridge.close();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		// Closing the offerwall logs exactly one quit report for main_offerwall, and the unit then
		// loads back to ready.
		assertEquals(1, reported("REPORT_ACTION_QUIT", "main_offerwall"));
		LibraryHarness.await(MobileCore::isStickeeReady);
	}

	@Test
	public void unreadableOfferwallPageRetriesTheLoad() throws Exception {
		// target/no-offerwall.html does not exist, so the page cannot be read.
		String missing = new File("target/no-offerwall.html").getAbsoluteFile().toURI().toString();
		MobileCore.init(RuntimeEnvironment.getApplication(),
				LibraryHarness.server(feed(new JSONObject().put("type", "offerwall").put("target_url", missing))));
		LibraryHarness.await(() -> LibraryHarness.logged("we are about to retry"));
		// The log shows the first retry.
		LibraryHarness.assertLogged("mNumOfStickeezRetries=1");
	}

	@Test
	public void directHandleReportsTheClickOpensTheFirstAdAtOnceAndHides() throws Exception {
		StickeezLayout layout = show(feed(new JSONObject().put("type", "direct")));
		layout.getChildAt(0).performClick();
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.one", intent.getDataString());
		assertNull("no preloader for a market URL", ShadowDialog.getLatestDialog());
		// Both the handle's click and the offer's click are reported under main_handle.
		assertEquals("the handle's click and the offer's click", 2, reported("REPORT_ACTION_CLICK", "main_handle"));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertNull(layout.getParent());
	}

	@Test
	public void initUnpacksTheLoopingPreloader() throws Exception {
		MobileCore.init(RuntimeEnvironment.getApplication(), LibraryHarness.server(null));
		LibraryHarness.await(() -> AnimationUtils.animation != null);
		// Init unpacks 4 frame files into the preloader folder and builds a looping animation of 4
		// frames lasting 400.
		assertEquals(4, new File(RuntimeEnvironment.getApplication().getFilesDir(), "preloader").list().length);
		assertEquals(4, AnimationUtils.animation.getNumberOfFrames());
		assertEquals(400, AnimationUtils.computeDuration(AnimationUtils.animation));
		assertFalse(AnimationUtils.animation.isOneShot());
	}

	@Test
	public void httpOfferShowsThePreloaderWhileItsRedirectsResolve() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A chain of redirects /a to /b, /b to /c, and /c as the end.
		for (String[] hop : new String[][] { { "/a", "/b" }, { "/b", "/c" }, { "/c", null } }) {
			server.createContext(hop[0], exchange -> {
				exchange.getResponseHeaders().add("Location", String.valueOf(hop[1]));
				// 302 for each hop that has a target, 200 for the last; a length of -1 sends no
				// body.
				exchange.sendResponseHeaders(hop[1] != null ? 302 : 200, -1);
				exchange.close();
			});
		}
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			JSONObject feed = LibraryHarness.feed();
			// The first ad's click now starts at /a.
			feed.getJSONArray("ads").getJSONObject(0).put("click", base + "/a");
			StickeezLayout layout = show(feed);
			layout.getChildAt(0).performClick();
			((ViewGroup) layout.getChildAt(1)).getChildAt(1).performClick();
			Dialog preloader = ShadowDialog.getLatestDialog();
			assertTrue(preloader.isShowing());
			// peekNextStartedActivity leaves the intent queued, so started() below still returns
			// it.
			LibraryHarness.await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
			assertFalse(preloader.isShowing());
			// The intent carries /c, the URL at the end of the redirect chain.
			assertEquals(base + "/c", started().getDataString());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void undecodableFrameLeavesNoPreloader() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "preloader");
		dir.mkdirs();
		// A frame file that is not a PNG, written into the preloader folder before init.
		Files.write(new File(dir, "02a.png").toPath(), "not a png".getBytes());
		MobileCore.init(RuntimeEnvironment.getApplication(), LibraryHarness.server(null));
		LibraryHarness.await(() -> LibraryHarness.logged("Invalid frame 02a.png"));
		// One bad frame leaves no preloader animation at all.
		assertNull(AnimationUtils.animation);
	}
}
