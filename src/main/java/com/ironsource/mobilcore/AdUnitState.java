package com.ironsource.mobilcore;

import android.content.SharedPreferences;

/**
 * Frequency control of the ad units, kept across restarts. The caps apply only while selective
 * show is on.
 */
final class AdUnitState {

	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private static SharedPreferences prefs() {
		return AdUnitReadyStore.prefs();
	}

	static void setSecondsBetweenShows(MobileCore.AD_UNITS unit, long seconds) {
		prefs().edit().putLong(unit + "_seconds_between_shows", seconds).apply();
	}

	static void setMaxNumberOfShows(MobileCore.AD_UNITS unit, int max) {
		prefs().edit().putInt(unit + "_max_shows", max).apply();
	}

	static void setDaysCooldown(MobileCore.AD_UNITS unit, float days) {
		prefs().edit().putFloat(unit + "_days_cooldown", days).apply();
	}

	static void setSelectiveShow(MobileCore.AD_UNITS unit, boolean selective) {
		prefs().edit().putBoolean(unit + "_selective_show", selective).apply();
	}

	static int getShowCount(MobileCore.AD_UNITS unit) {
		return prefs().getInt(unit + "_show_count", 0);
	}

	static void setShowCount(MobileCore.AD_UNITS unit, int count) {
		prefs().edit().putInt(unit + "_show_count", count).apply();
	}

	private static long cooldownMs(MobileCore.AD_UNITS unit) {
		// Fractional days are allowed: 0.5 gives 43,200,000 ms. When unset it is 0, so a cap ends
		// at once.
		return (long) (prefs().getFloat(unit + "_days_cooldown", 0) * DAY_MS);
	}

	/**
	 * Counts a show. The show that reaches the cap starts the cooldown, and the notifier is posted
	 * for its end.
	 */
	static void recordShow(MobileCore.AD_UNITS unit) {
		long now = System.currentTimeMillis();
		int count = getShowCount(unit) + 1;
		// One editor writes the count and the last show time together in a single apply.
		SharedPreferences.Editor editor = prefs().edit().putInt(unit + "_show_count", count)
				.putLong(unit + "_last_show", now);
		// The count must equal the max, so only the show that reaches the cap starts a cooldown.
		// An unset max is Integer.MAX_VALUE, and selective show must be on.
		if (count == prefs().getInt(unit + "_max_shows", Integer.MAX_VALUE)
				&& prefs().getBoolean(unit + "_selective_show", false)) {
			editor.putLong(unit + "_cap_start", now);
			// The cooldown's end is measured from now. The notifier lives in the main handler's
			// queue, not in the preferences.
			MobileCore.getHandler().postDelayed(new StickeezNotifier(StickeezManager.getInstance()), cooldownMs(unit));
		}
		editor.apply();
	}

	/**
	 * The ms left of the seconds between shows since the last show, or 0.
	 */
	static long getDelay(MobileCore.AD_UNITS unit) {
		long lastShow = prefs().getLong(unit + "_last_show", 0);
		// Example: last show at 1,000,000 ms, 30 seconds between shows and now 1,010,000 give
		// 20,000 ms left.
		long left = lastShow + prefs().getLong(unit + "_seconds_between_shows", 0) * 1000 - System.currentTimeMillis();
		// A last show of 0 means no show was recorded, so there is no delay.
		return lastShow == 0 ? 0 : Math.max(0, left);
	}

	static boolean isDelayed(MobileCore.AD_UNITS unit) {
		return getDelay(unit) > 0;
	}

	/**
	 * True while the max number of shows is reached and the days of cooldown since the cap began
	 * have not passed. Once they have, restartCount sets the show count back to 0.
	 */
	static boolean isFrequencyCapped(MobileCore.AD_UNITS unit, boolean restartCount) {
		// With selective show off, or below the max, the unit is never capped.
		if (!prefs().getBoolean(unit + "_selective_show", false)
				|| getShowCount(unit) < prefs().getInt(unit + "_max_shows", Integer.MAX_VALUE)) {
			return false;
		}
		if (System.currentTimeMillis() - prefs().getLong(unit + "_cap_start", 0) < cooldownMs(unit)) {
			return true;
		}
		if (restartCount) {
			// With restartCount false the count stays at or above the max until a caller resets
			// it.
			setShowCount(unit, 0);
		}
		return false;
	}
}
