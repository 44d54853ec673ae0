/*
 * Tests the stickee's layout on the decor view: child 0 is the handle and child 1 is the panel. It
 * checks the handle's images, background and gravity, and its placement below an anchor view once
 * that view is laid out. It also checks that a later position call wins, and what taps on the
 * handle and on the panel's rows report and open. The remaining tests cover the auto-show delay
 * and the out animation played on dismiss, reversed when reverse_anim is set. The helpers read the
 * manager's current layoutContainer, so they see the newest layout after each show.
 */
package com.ironsource.mobilcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

	@Before
	public void setUp() throws Exception {
		LibraryHarness.reset();
	}

	private static StickeezLayout layout() {
		return StickeezManager.getInstance().layoutContainer;
	}

	private static ViewGroup handle() {
		// The handle holds image views at 0 and 1; the panel holds a close view at 0 and then one
		// row per ad.
		return (ViewGroup) layout().getChildAt(0);
	}

	private static ViewGroup panel() {
		return (ViewGroup) layout().getChildAt(1);
	}

	private static void idle(long ms) {
		// Moves only the looper's clock and runs what falls due, unlike LibraryHarness.await,
		// which also lets real time pass.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void handleIdlesOnItsBackgroundAtTheBottomLeft() throws Exception {
		LibraryHarness.show(null);
		idle(400);
		StickeezManager manager = StickeezManager.getInstance();
		// The handle's first image shows the manager's idleAnimation instance itself, not a copy.
		assertSame(manager.idleAnimation, ((ImageView) handle().getChildAt(0)).getDrawable());
		assertTrue(((ImageView) handle().getChildAt(1)).getDrawable() != null);
		assertTrue(handle().getBackground() instanceof NinePatchDrawable);
		// With no position set, the handle sits at the bottom left.
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) handle().getLayoutParams()).gravity);
	}

	/** A ready unit placed below a 100 px high anchor (id 42) that is not laid out yet; returns its activity. */
	private static Activity belowAnAnchorNotLaidOut() throws Exception {
		MobileCore.init(RuntimeEnvironment.getApplication(), LibraryHarness.server(null));
		LibraryHarness.await(() -> MobileCore.isStickeeReady());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		anchor.setId(42);
		// The anchor is 100 px high and gets no layout pass before the show.
		activity.setContentView(anchor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		// Set while the unit is ready but before any show, so the show has to wait for the
		// anchor's layout.
		MobileCore.setStickeezPositionBelowView(activity, 42);
		return activity;
	}

	@Test
	public void handleWaitsForTheAnchorsLayoutAndSitsBelowIt() throws Exception {
		Activity activity = belowAnAnchorNotLaidOut();
		MobileCore.showStickee(activity);
		LibraryHarness.await(() -> LibraryHarness.attached());
		// Gives the posted global layout callback 100 ms of looper time to run.
		idle(100);
		View anchor = activity.findViewById(42);
		LibraryHarness.assertLogged("OnGlobalLayoutListener.onGlobalLayout");
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) handle().getLayoutParams();
		assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
		// The handle's top margin is the anchor's window y plus its 100 px height; an anchor at y
		// 0 gives 100.
		assertEquals(location[1] + 100, params.topMargin);
	}

	@Test
	public void positionSetWhileWaitingForTheAnchorsLayoutWins() throws Exception {
		Activity activity = belowAnAnchorNotLaidOut();
		// Set after the below-view position, so the handle ends at the bottom right instead of
		// below the anchor.
		MobileCore.setStickeezPosition(MobileCore.EStickeezPosition.BOTTOM_RIGHT);
		MobileCore.showStickee(activity);
		LibraryHarness.await(() -> LibraryHarness.attached());
		idle(100);
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) handle().getLayoutParams()).gravity);
	}

	@Test
	public void bannerTapOpensThePanelWithAnImpressionForEachAd() throws Exception {
		LibraryHarness.show(null);
		handle().performClick();
		assertTrue(MobileCore.isStickeeShowingOffers());
		// The handle tap logs a click report that carries the timer extra.
		LibraryHarness.assertLogged("\"action\":\"REPORT_ACTION_CLICK\",\"com.ironsource.mobilecore.MobileCoreReport_extra_timer\"");
		assertEquals(View.VISIBLE, panel().getVisibility());
		// Row child 2 is the second ad's row; its child 1 holds the title "Two".
		assertEquals("Two", ((TextView) ((ViewGroup) panel().getChildAt(2)).getChildAt(1)).getText().toString());
		// The impression of the second ad is logged later, hence the wait rather than a direct
		// check.
		LibraryHarness.await(() -> LibraryHarness.logged("\"placement\":\"main_banner\",\"ow_id\":\"ow1\",\"action\":\"REPORT_ACTION_IMPRESSION\",\"offer\":{\"appId\":\"com.example.two\""));
	}

	@Test
	public void rowTapHidesAndOpensTheOfferAndCloseHides() throws Exception {
		Activity activity = LibraryHarness.show(null);
		handle().performClick();
		// Row child 1, the first ad, starts its market URL and hides the unit at once.
		panel().getChildAt(1).performClick();
		assertEquals("market://details?id=com.example.one",
				Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("hidden", StickeezManager.getInstance().stickeezState.name);
		// The hide loads again; the unit must be ready before the second show.
		LibraryHarness.await(() -> MobileCore.isStickeeReady());
		MobileCore.showStickee(activity);
		LibraryHarness.await(() -> LibraryHarness.attached());
		handle().performClick();
		// Panel child 0 closes the panel, and the layout then leaves the decor view.
		panel().getChildAt(0).performClick();
		LibraryHarness.await(() -> !LibraryHarness.attached());
	}

	@Test
	public void autoShowDelayOpensThePanelByItself() throws Exception {
		JSONObject feed = LibraryHarness.feed();
		feed.getJSONObject("stickeez_data").getJSONObject("assets").getJSONObject("stickee").put("auto-show-delay", 500);
		LibraryHarness.show(feed);
		// 600 ms of looper time goes past the 500 set as auto-show-delay, with no tap.
		idle(600);
		assertEquals(View.VISIBLE, panel().getVisibility());
	}

	@Test
	public void dismissPlaysTheOutAnimationThenLeavesTheDecorView() throws Exception {
		LibraryHarness.show(null);
		MobileCore.hideStickee();
		// The hide swaps in outAnimation at once; the layout leaves the decor view only after the
		// dismiss completes.
		assertSame(StickeezManager.getInstance().outAnimation, ((ImageView) handle().getChildAt(0)).getDrawable());
		LibraryHarness.await(() -> !LibraryHarness.attached());
	}

	@Test
	public void reverseAnimDismissesWithTheUpAnimationBackwards() throws Exception {
		JSONObject feed = LibraryHarness.feed();
		feed.getJSONObject("stickeez_data").getJSONObject("assets").getJSONObject("stickee").put("reverse_anim", true);
		LibraryHarness.show(feed);
		MobileCore.hideStickee();
		AnimationDrawable up = StickeezManager.getInstance().upAnimation;
		AnimationDrawable out = (AnimationDrawable) ((ImageView) handle().getChildAt(0)).getDrawable();
		// The out animation is upAnimation backwards: its first frame is up's last and its last
		// frame is up's first.
		assertSame(up.getFrame(up.getNumberOfFrames() - 1), out.getFrame(0));
		assertSame(up.getFrame(0), out.getFrame(out.getNumberOfFrames() - 1));
	}
}
