package com.ironsource.mobilcore;

/**
 * A flow action sent to the ad server's flow page as its "action" parameter.
 */
interface ActionKey {
	/**
	 * The value written after "action=" in the flow page's URL by reportFlowAction.
	 */
	String getKey();
}
