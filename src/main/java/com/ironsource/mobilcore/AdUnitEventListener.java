package com.ironsource.mobilcore;

/**
 * Hears the ad units' ready, not-ready and dismissed events.
 */
public interface AdUnitEventListener {

	enum EVENT_TYPE {
		AD_UNIT_READY, AD_UNIT_NOT_READY, AD_UNIT_DISMISSED
	}

	/**
	 * MobileCore calls this only while a listener is set.
	 */
	void onAdUnitEvent(MobileCore.AD_UNITS unit, EVENT_TYPE type);
}
