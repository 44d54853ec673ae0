package com.ironsource.mobilcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

final class AdUnitReadyStore {

	/**
	 * Told whether all of a feed's resources were prepared.
	 */
	abstract static class AssetCallback {
		abstract void onComplete(boolean success);
	}

	/**
	 * Told whether all of a unit's animation assets were downloaded and verified.
	 */
	interface ResourceListener {
		void onAllComplete(boolean success);
	}

	@SuppressWarnings("unchecked")
	static void executeTask(AsyncTask task, Object[] params) {
		// Tasks run in parallel on the shared pool rather than the serial default executor, so one
		// slow download does not hold back the others.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	static String getDensityName() {
		int dpi = MobileCore.getContext().getResources().getDisplayMetrics().densityDpi;
		// Each bucket takes its upper bound: 160 is mdpi and 161 is hdpi. For example, 400 dpi
		// gives xxhdpi, and anything above 480 gives xxxhdpi.
		return dpi <= 120 ? "ldpi" : dpi <= 160 ? "mdpi" : dpi <= 240 ? "hdpi" : dpi <= 320 ? "xhdpi"
				: dpi <= 480 ? "xxhdpi" : "xxxhdpi";
	}

	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The SharedPreferences that keep the units' state across restarts.
	 */
	static SharedPreferences prefs() {
		// One file also holds AdUnitState's keys and ConfigManager's "config_" keys.
		return MobileCore.getContext().getSharedPreferences("mobilecore_units", Context.MODE_PRIVATE);
	}

	/**
	 * Raised when a unit's load starts or a frequency cap holds it back; the cooldown's end
	 * announces the unit ready once and clears it.
	 */
	static boolean isPending(MobileCore.AD_UNITS unit) {
		// The key is the enum name plus "_pending", for example "STICKEEZ_pending".
		return prefs().getBoolean(unit + "_pending", false);
	}

	static void setPending(MobileCore.AD_UNITS unit, boolean pending) {
		prefs().edit().putBoolean(unit + "_pending", pending).apply();
	}
}
