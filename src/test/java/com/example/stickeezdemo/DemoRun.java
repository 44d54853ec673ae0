package com.example.stickeezdemo;

import android.util.Log;
import android.view.View;

import com.ironsource.mobilcore.LibraryHarness;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example: starts DemoActivity, waits for the stickee's layout on its decor view, then
 * prints the decor view and the library's info and error lines. Not part of the test run:
 * mvn -q test -Dtest=DemoRun
 */
@RunWith(RobolectricTestRunner.class)
public class DemoRun {

	@Test
	public void run() throws Exception {
		final DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		try {
			// Waits at most 10 s for a view whose content description contains
			// "stickeez-container", matched ignoring case.
			LibraryHarness.await(() -> {
				ArrayList<View> found = new ArrayList<View>();
				activity.getWindow().getDecorView().findViewsWithText(found, "stickeez-container",
						View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
				return !found.isEmpty();
			});
		} catch (AssertionError timedOut) {
			System.out.println("no stickee shown");
		}
		activity.printViews(activity.getWindow().getDecorView(), "");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Keeps INFO and above: info, warn, error and assert lines.
			if (item.type >= Log.INFO) {
				System.out.println(item.msg);
			}
		}
	}
}
