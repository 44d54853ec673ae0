package com.ironsource.mobilcore;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

final class EventTracker {

	/**
	 * Each event has one running timer, so a second startTimer restarts it. Access is guarded by
	 * the class lock of the synchronized methods.
	 */
	private static final Map<TimedEvents.Event, Long> timers = new EnumMap<TimedEvents.Event, Long>(TimedEvents.Event.class);

	static void trackImpression(JSONObject offer) {
		Logger.log("EventTracker | impression | " + offer, 55);
	}

	static synchronized void startTimer(TimedEvents.Event event) {
		timers.put(event, System.currentTimeMillis());
	}

	/**
	 * Logs the ms since startTimer of the event, with the extras; a timer never started logs
	 * nothing.
	 */
	static synchronized void stopTimer(TimedEvents.Event event, EventExtras.Extra[] extras) {
		// The timer is removed, so a second stop without a new start logs nothing.
		Long start = timers.remove(event);
		if (start != null) {
			Logger.log("EventTracker | " + event + " | " + (System.currentTimeMillis() - start) + " ms | extras="
					+ Arrays.toString(extras), 55);
		}
	}
}
