/*
 * While the offers show, only hiding is handled here, through hide.
 */
package com.ironsource.mobilcore;

final class OffersState extends StickeezState {

	OffersState(StickeezManager.StateBridge bridge) {
		super(bridge, "offers");
	}

	@Override
	void setStateToHiding() {
		hide("offers");
	}
}
