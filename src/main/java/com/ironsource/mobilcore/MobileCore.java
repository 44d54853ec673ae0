package com.ironsource.mobilcore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * The library's entry point: init once with the ad server's URL, then show the stickee.
 */
public final class MobileCore {

	public enum AD_UNITS {
		STICKEEZ
	}

	public enum EStickeezPosition {
		BOTTOM_LEFT, BOTTOM_RIGHT, TOP_LEFT, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT
	}

	private static Context context;
	private static Handler handler;
	private static AdUnitEventListener eventListener;
	/** The ad server's URL, ending with "/": the flow pages, feeds and assets are found under it. */
	static String serverUrl;

	private MobileCore() {
	}

	/**
	 * Keeps the application context and the server URL, unpacks the preloader in the
	 * background and loads the stickee.
	 */
	public static void init(Context appContext, String adServerUrl) {
		// Only the application context is kept, so the static field never holds an activity.
		context = appContext.getApplicationContext();
		// Posts to this handler run on the main thread.
		handler = new Handler(Looper.getMainLooper());
		// This must end with "/". A base without the trailing slash loses its last path segment
		// when relative URLs are resolved against it.
		serverUrl = adServerUrl;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new PreloaderRunnable());
		// This must follow the assignments above: reload reads the context and serverUrl.
		StickeezManager.getInstance().reload();
	}

	static Context getContext() {
		return context;
	}

	/**
	 * Created lazily as well, for callers that post before init.
	 */
	static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public static void setAdUnitEventListener(AdUnitEventListener listener) {
		// There is one listener; a new one replaces the old, and null removes it.
		eventListener = listener;
	}

	static void notifyAdUnitEvent(AD_UNITS unit, AdUnitEventListener.EVENT_TYPE type) {
		if (eventListener != null) {
			eventListener.onAdUnitEvent(unit, type);
		}
	}

	public static void showStickee(Activity activity) {
		StickeezManager.getInstance().show(activity);
	}

	public static void hideStickee() {
		StickeezManager.getInstance().hide();
	}

	public static boolean isStickeeReady() {
		return StickeezManager.getInstance().isReady();
	}

	public static boolean isStickeeShowing() {
		// "Showing" means that only the handle shows; isStickeeShowingOffers covers the open
		// panel.
		return StickeezManager.getInstance().isShowingHandle();
	}

	public static boolean isStickeeShowingOffers() {
		return StickeezManager.getInstance().isShowingOffers();
	}

	public static void setStickeezPosition(EStickeezPosition position) {
		StickeezManager.getInstance().setPosition(position);
	}

	public static void setStickeezPositionBelowView(Activity activity, int anchorId) {
		StickeezManager.getInstance().setPositionBelowView(activity, anchorId);
	}

	public static void setStickeezReadyListener(OnReadyListener listener) {
		StickeezManager.getInstance().setOnReadyListener(listener);
	}
}
