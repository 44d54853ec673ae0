package com.ironsource.mobilcore;

/**
 * Called once when an ad unit becomes ready to show.
 */
public interface OnReadyListener {
	/**
	 * Set through MobileCore.setStickeezReadyListener.
	 */
	void onReady(MobileCore.AD_UNITS unit);
}
