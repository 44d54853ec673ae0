package com.ironsource.mobilcore;

/**
 * Loading: neither the resources nor the assets are ready.
 */
final class InitState extends StickeezState {

	InitState(StickeezManager.StateBridge bridge) {
		super(bridge, "init");
		// Entering init clears both ready flags, so the unit reads as loading until both are set
		// again.
		bridge.resetResourcesReady(false);
		bridge.resetAssetsReady(false);
	}

	@Override
	void setStateToSwitchingAnimations() {
		switchAnimations();
	}

	@Override
	void setStateToWaitingForLayout() {
		bridge.setAnimationsPending(true);
	}
}
