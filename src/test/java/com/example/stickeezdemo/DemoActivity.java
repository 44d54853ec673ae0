package com.example.stickeezdemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.OnReadyListener;

import java.io.File;

/**
 * An app's activity that shows the stickee once it is ready. The ad server's URL is the
 * stickeez.server setting, by default the stand-in's folder stubs/server.
 */
public class DemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is set before init, so it is in place when the load that init starts
		// reports ready.
		MobileCore.setStickeezReadyListener(new OnReadyListener() {
			@Override
			public void onReady(MobileCore.AD_UNITS unit) {
				System.out.println("onReady(" + unit + ")");
				// Shows on every ready call.
				MobileCore.showStickee(DemoActivity.this);
			}
		});
		// The system property points the run at another server; the default is a file: URI of
		// stubs/server under the working folder.
		MobileCore.init(this, System.getProperty("stickeez.server",
				new File("stubs/server").getAbsoluteFile().toURI().toString()));
	}

	/**
	 * Prints the decor view's tree: each view's class, content description, size and children.
	 */
	void printViews(View view, String indent) {
		// A missing content description prints as "null"; INVISIBLE and GONE both print as hidden.
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getContentDescription() + " "
				+ view.getWidth() + "x" + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
