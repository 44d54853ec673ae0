/*
 * Ready to show: animations switch at once or wait as pending for layout, and showing the handle
 * moves to HandleState and asks the flow page.
 */
package com.ironsource.mobilcore;

final class ReadyState extends StickeezState {

	ReadyState(StickeezManager.StateBridge bridge) {
		super(bridge, "ready");
	}

	@Override
	void setStateToSwitchingAnimations() {
		switchAnimations();
	}

	@Override
	void setStateToWaitingForLayout() {
		bridge.setAnimationsPending(true);
	}

	/**
	 * Asks the flow page to show; it answers with showStickee.
	 */
	@Override
	void setStateToShowingHandle() {
		bridge.setState(new HandleState(bridge));
		manager().reportFlowAction(StickeezManager.FlowAction.SHOW, "");
	}
}
