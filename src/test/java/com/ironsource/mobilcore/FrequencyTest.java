/*
 * Tests how the feed's frequency block decides whether the stickee becomes ready and may show
 * again. The block's fields are seconds between shows, max shows, days of cooldown and selective
 * show. Each test writes that block into a copied server folder, inits on it and waits for
 * ReadyState, then shows on one activity and hides, which loads again. The event listener and the
 * ready listener feed shared fields, and passTime moves both the wall clock and the looper clock
 * so that delayed work falls due.
 */
package com.ironsource.mobilcore;

import static com.ironsource.mobilcore.AdUnitEventListener.EVENT_TYPE.AD_UNIT_DISMISSED;
import static com.ironsource.mobilcore.AdUnitEventListener.EVENT_TYPE.AD_UNIT_NOT_READY;
import static com.ironsource.mobilcore.AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FrequencyTest {

	/**
	 * Event types in the order the library reported them, for any unit; the listener is set in
	 * setUp, before any init.
	 */
	private final List<AdUnitEventListener.EVENT_TYPE> events = new ArrayList<>();
	private int readyCalls;
	/**
	 * Wall-clock time at which the last taken show's container was attached; passTime measures
	 * from it.
	 */
	private long shownAt;
	private Activity activity;
	private StickeezManager manager;

	@Before
	public void setUp() throws Exception {
		LibraryHarness.reset();
		manager = StickeezManager.getInstance();
		MobileCore.setAdUnitEventListener((unit, type) -> events.add(type));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static JSONObject feed(long seconds, int max, double days, boolean selective) throws Exception {
		// feed(2, 3, 1, true) adds frequency {seconds_between_shows: 2, max_shows: 3,
		// days_cooldown: 1, selective_show: true} to the default feed.
		return LibraryHarness.feed().put("frequency", new JSONObject().put("seconds_between_shows", seconds)
				.put("max_shows", max).put("days_cooldown", days).put("selective_show", selective));
	}

	/** Inits on a server with the frequency and waits until ready; returns the server. */
	private String load(long seconds, int max, double days, boolean selective) throws Exception {
		String server = LibraryHarness.server(feed(seconds, max, days, selective));
		MobileCore.init(RuntimeEnvironment.getApplication(), server);
		awaitReady();
		return server;
	}

	private void awaitReady() throws Exception {
		LibraryHarness.await(() -> manager.stickeezState instanceof ReadyState);
		// Runs the tasks already posted when ReadyState is reached, such as the ready callbacks,
		// before the test checks them.
		ShadowLooper.idleMainLooper();
	}

	/** Shows; when the show is taken, waits for its new container on the decor view. */
	private boolean show() throws Exception {
		// The new container must differ from this one, so the previous show's layout cannot end
		// the wait.
		StickeezLayout old = manager.layoutContainer;
		MobileCore.showStickee(activity);
		// A refused show, for example under a cap, returns at once without waiting for a
		// container.
		if (!MobileCore.isStickeeShowing()) {
			return false;
		}
		LibraryHarness.await(() -> manager.layoutContainer != old && manager.layoutContainer.getParent() != null);
		shownAt = System.currentTimeMillis();
		return true;
	}

	private void hideAndReload() throws Exception {
		MobileCore.hideStickee();
		awaitReady();
	}

	/** Lets ms pass since the show, on the wall clock and on the looper's. */
	private void passTime(long ms) throws Exception {
		// Sleeps only the rest of ms since the show; with shownAt 1000, ms 2000 and now 2500, it
		// sleeps 500, and Math.max turns a past deadline into 0.
		Thread.sleep(Math.max(0, shownAt + ms - System.currentTimeMillis()));
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void readyAgainOnlyOnceTheSecondsBetweenShowsHavePassed() throws Exception {
		load(2, 3, 1, true);
		assertTrue(show());
		// Set after the show, so only announcements made after the reload are counted.
		MobileCore.setStickeezReadyListener(unit -> readyCalls++);
		hideAndReload();
		// The reload comes within 2 seconds of the show, so it announces nothing.
		assertEquals(0, readyCalls);
		assertFalse(MobileCore.isStickeeReady());
		passTime(2000);
		assertEquals(1, readyCalls);
		assertTrue(MobileCore.isStickeeReady());
	}

	@Test
	public void maxShowsCapsTheNextShowAndItsHideSaysNotReady() throws Exception {
		// max_shows 1: the single show reaches the cap.
		load(0, 1, 1, true);
		assertTrue(show());
		hideAndReload();
		// The hide reports the dismissal first, then that the unit is not ready.
		assertEquals(Arrays.asList(AD_UNIT_DISMISSED, AD_UNIT_NOT_READY), events);
		assertFalse(show());
		LibraryHarness.assertLogged("Stickeez is not ready due to frequency caps");
	}

	@Test
	public void cooldownEndAnnouncesReadyOnceAndShowsAgain() throws Exception {
		// A cooldown of 0.00001 days is 0.864 s, so passTime(900) goes past it.
		load(0, 1, 0.00001, true);
		assertTrue(show());
		hideAndReload();
		events.clear();
		MobileCore.setStickeezReadyListener(unit -> readyCalls++);
		passTime(900);
		assertEquals(Collections.singletonList(AD_UNIT_READY), events);
		assertEquals(1, readyCalls);
		// The cooldown's end restarts the show count at 0.
		assertEquals(0, AdUnitState.getShowCount(MobileCore.AD_UNITS.STICKEEZ));
		assertTrue(show());
	}

	@Test
	public void selectiveShowOffAppliesNoCap() throws Exception {
		String server = load(0, 1, 1, true);
		assertTrue(show());
		// The server turns selective show off while the cap holds.
		Files.write(Paths.get(URI.create(server)).resolve("stickeez-feed.json"),
				feed(0, 1, 1, false).toString().getBytes("UTF-8"));
		// The reload after this hide reads the rewritten feed, whose selective_show is false.
		hideAndReload();
		assertTrue(show());
	}

	@Test
	public void maxBelowTheShowCountRestartsTheCount() throws Exception {
		MobileCore.init(RuntimeEnvironment.getApplication(), LibraryHarness.server(null));
		// A count of 5 set during the load; the test expects it restarted at 0 once the unit is
		// ready.
		AdUnitState.setShowCount(MobileCore.AD_UNITS.STICKEEZ, 5);
		awaitReady();
		assertEquals(0, AdUnitState.getShowCount(MobileCore.AD_UNITS.STICKEEZ));
	}
}
