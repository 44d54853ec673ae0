/*
 * The state while the handle shows: animation switches are only marked pending, showing offers
 * moves to OffersState, and hiding goes through hide.
 */
package com.ironsource.mobilcore;

final class HandleState extends StickeezState {

	HandleState(StickeezManager.StateBridge bridge) {
		super(bridge, "handle");
	}

	@Override
	void setStateToSwitchingAnimations() {
		bridge.setAnimationsPending(true);
	}

	@Override
	void setStateToWaitingForLayout() {
		bridge.setAnimationsPending(true);
	}

	@Override
	void setStateToShowingOffers() {
		bridge.setState(new OffersState(bridge));
	}

	@Override
	void setStateToHiding() {
		hide("handle");
	}
}
