/*
 * Robolectric tests drive the stickee ad unit through MobileCore's public calls and check its
 * readiness, attachment, logged reports, listener events and StickeezManager's state. Each test
 * starts from LibraryHarness.reset(), then shows, hides, initialises with a chosen feed or changes
 * position, and waits with LibraryHarness.await for the asynchronous outcome.
 */
package com.ironsource.mobilcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatesTest {

	@Before
	public void setUp() throws Exception {
		// StickeezManager is reached through getInstance(), so the harness reset keeps one test's
		// state from leaking into the next.
		LibraryHarness.reset();
	}

	@Test
	public void showAttachesTheHandleAndReportsItsImpression() throws Exception {
		LibraryHarness.show(null);
		assertTrue(MobileCore.isStickeeShowing());
		LibraryHarness.assertLogged("\"placement\":\"main_handle\",\"ow_id\":\"ow1\",\"action\":\"REPORT_ACTION_IMPRESSION\"");
	}

	@Test
	public void hideDismissesReportsAndLoadsAgain() throws Exception {
		// The listener only records event types, so the dismissal can be checked after the
		// asynchronous hide finishes.
		final List<AdUnitEventListener.EVENT_TYPE> events = new ArrayList<AdUnitEventListener.EVENT_TYPE>();
		MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
			@Override
			public void onAdUnitEvent(MobileCore.AD_UNITS unit, EVENT_TYPE type) {
				events.add(type);
			}
		});
		LibraryHarness.show(null);
		MobileCore.hideStickee();
		// Readiness drops right after hiding; the wait below expects the handle detached and the
		// unit ready again.
		assertFalse(MobileCore.isStickeeReady());
		LibraryHarness.await(() -> !LibraryHarness.attached() && MobileCore.isStickeeReady());
		LibraryHarness.assertLogged("\"action\":\"REPORT_ACTION_QUIT\"");
		assertTrue(events.contains(AdUnitEventListener.EVENT_TYPE.AD_UNIT_DISMISSED));
	}

	@Test
	public void feedWithoutAdsRetriesThreeTimesThenReportsTheError() throws Exception {
		JSONObject feed = LibraryHarness.feed().put("ads", new JSONArray());
		MobileCore.init(RuntimeEnvironment.getApplication(), LibraryHarness.server(feed));
		LibraryHarness.await(() -> LibraryHarness.logged("got feed with zero ads"));
		LibraryHarness.assertLogged("mNumOfStickeezRetries=3");
		// The retry count reaches 4 while the logged setting is 3: the first attempt plus three
		// retries.
		assertEquals(4, StickeezManager.getInstance().retryCount);
		assertFalse(MobileCore.isStickeeReady());
	}

	@Test
	public void rightPositionWhileReadyFlipsTheAnimation() throws Exception {
		MobileCore.init(RuntimeEnvironment.getApplication(), LibraryHarness.server(null));
		LibraryHarness.await(() -> MobileCore.isStickeeReady());
		// The old drawable is kept so that assertNotSame can show a new instance replaced it, not
		// just a changed one.
		AnimationDrawable left = StickeezManager.getInstance().idleAnimation;
		MobileCore.setStickeezPosition(MobileCore.EStickeezPosition.BOTTOM_RIGHT);
		assertNotSame(left, StickeezManager.getInstance().idleAnimation);
		LibraryHarness.assertLogged("shouldFlipLtr=true");
		assertTrue(MobileCore.isStickeeReady());
	}
}
