package com.ironsource.mobilcore;

import android.view.ViewGroup;

/**
 * A state of the stickee. Every state goes back to a new InitState on setStateToInit and
 * setStateToLoading; a transition that a state does not take is ignored with a debug line.
 */
abstract class StickeezState {

	/**
	 * The bridge passed in is final and shared; every state built here gets the same one.
	 */
	final StickeezManager.StateBridge bridge;
	String name;

	StickeezState(StickeezManager.StateBridge bridge, String name) {
		this.bridge = bridge;
		this.name = name;
	}

	static StickeezManager manager() {
		return StickeezManager.getInstance();
	}

	private void ignore(String transition) {
		manager().debug(name + " state | ignoring setStateTo" + transition);
	}

	void setStateToInit() {
		bridge.setState(new InitState(bridge));
	}

	/**
	 * Unless a state overrides it, a load request leads to a new InitState, the same as
	 * setStateToInit.
	 */
	void setStateToLoading() {
		setStateToInit();
	}

	void setStateToSwitchingAnimations() {
		ignore("SwitchingAnimations");
	}

	void setStateToWaitingForLayout() {
		ignore("WaitingForLayout");
	}

	void setStateToShowingHandle() {
		ignore("ShowingHandle");
	}

	void setStateToShowingOffers() {
		ignore("ShowingOffers");
	}

	void setStateToHiding() {
		ignore("Hiding");
	}

	/**
	 * Switches the animations to the current side; when that works, a later position change
	 * switches them again, and the unit is ready.
	 */
	final void switchAnimations() {
		// Only a successful switch makes the unit ready; on false the current state stays as it
		// is.
		if (manager().switchAnimations()) {
			bridge.clearPending();
			bridge.setAnimationsPending(true);
			bridge.setState(new ReadyState(bridge));
		}
	}

	/**
	 * Reports the quit of the placement, dismisses the layout and takes it off the decor view,
	 * then loads again for the next show (the offerwall's session reloads on its own hide).
	 */
	final void hide(String placement) {
		final StickeezManager manager = manager();
		bridge.hideAll(placement);
		// A pending auto-show would otherwise run on the handler after the hide and open the
		// panel.
		if (manager.autoShowTask != null) {
			MobileCore.getHandler().removeCallbacks(manager.autoShowTask);
			manager.autoShowTask = null;
		}
		final StickeezLayout layout = manager.layoutContainer;
		if (layout != null) {
			layout.dismiss(new StickeezLayout.DismissCallback() {
				@Override
				public void onDismissed() {
					// The layout leaves its parent only if it still has one when the dismiss ends.
					if (layout.getParent() != null) {
						((ViewGroup) layout.getParent()).removeView(layout);
					}
					manager.orientationListener.disable();
				}
			});
		}
		// The state is Hidden at once, before the dismiss animation ends and the layout leaves the
		// decor view.
		bridge.setState(new HiddenState(bridge));
		// An interstitial stickee is not reloaded here.
		if (manager.stickeeType != StickeezManager.StickeeType.INTERSTITIAL) {
			manager.reload();
		}
	}
}
