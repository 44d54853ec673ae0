package com.ironsource.mobilcore;

/**
 * Holds the extra type that EventTracker.stopTimer logs with a timed event.
 */
final class EventExtras {

	/**
	 * An extra value logged with a timed event.
	 */
	static final class Extra {
	}
}
