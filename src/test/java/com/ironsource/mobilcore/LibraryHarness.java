package com.ironsource.mobilcore;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the tests: a fresh library, the stand-in server's folder and waiting for the
 * background work.
 */
public final class LibraryHarness {

	public static final File SERVER = new File("stubs/server");

	/**
	 * Forgets the singletons that a former test left in this class loader.
	 */
	public static void reset() throws Exception {
		// Each singleton keeps itself in a static field named "instance"; a class without it fails
		// here with NoSuchFieldException.
		for (Class<?> type : new Class<?>[] { StickeezManager.class, ConfigManager.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// The preloader animation and the event listener are static too, so they are cleared as
		// well.
		AnimationUtils.animation = null;
		MobileCore.setAdUnitEventListener(null);
	}

	/**
	 * The stand-in server's URL; with a feed, a copy of the server whose feed is that one.
	 */
	public static String server(JSONObject feed) throws Exception {
		if (feed == null) {
			return SERVER.getAbsoluteFile().toURI().toString();
		}
		// A temp copy, so a test's feed never changes stubs/server. Only top-level files are
		// copied, and Files.copy gives a subfolder as an empty folder.
		Path dir = Files.createTempDirectory("server");
		for (File file : SERVER.listFiles()) {
			Files.copy(file.toPath(), dir.resolve(file.getName()));
		}
		// The copied feed is overwritten with the test's feed.
		Files.write(dir.resolve("stickeez-feed.json"), feed.toString().getBytes("UTF-8"));
		return dir.toUri().toString();
	}

	public static JSONObject feed() throws Exception {
		// Read again on each call, so a test may change its copy freely.
		return new JSONObject(new String(Files.readAllBytes(new File(SERVER, "stickeez-feed.json").toPath()), "UTF-8"));
	}

	/**
	 * Runs the main looper, its clock going with the real one, and waits for the background work
	 * until the condition holds.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		// At most 10 s. Each round moves the looper 10 ms and sleeps 10 ms, keeping the two clocks
		// close.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
		}
		// Thrown as an AssertionError, so a timeout fails the test; DemoRun catches it instead.
		throw new AssertionError("timed out");
	}

	/**
	 * Inits the library on the server with the feed (null: the stand-in's own), waits until the
	 * stickee is ready, shows it on a new activity and waits until its layout is attached.
	 */
	public static Activity show(JSONObject feed) throws Exception {
		MobileCore.init(RuntimeEnvironment.getApplication(), server(feed));
		await(() -> MobileCore.isStickeeReady());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MobileCore.showStickee(activity);
		await(() -> attached());
		return activity;
	}

	public static boolean attached() {
		StickeezLayout layout = StickeezManager.getInstance().layoutContainer;
		return layout != null && layout.getParent() != null;
	}

	public static boolean logged(String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Matches a substring in any log line, at any level.
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	public static void assertLogged(String part) {
		assertTrue("log holds " + part, logged(part));
	}
}
