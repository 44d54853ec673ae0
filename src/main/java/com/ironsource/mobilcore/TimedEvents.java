/*
 * Declares a nested enum, Event, which holds a single constant.
 */
package com.ironsource.mobilcore;

final class TimedEvents {

	enum Event {
		STICKEEZ_TIME_TO_READY
	}
}
