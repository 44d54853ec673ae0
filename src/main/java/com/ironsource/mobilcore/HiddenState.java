/*
 * Overrides no transition, so every request falls to StickeezState's own handling.
 */
package com.ironsource.mobilcore;

final class HiddenState extends StickeezState {

	HiddenState(StickeezManager.StateBridge bridge) {
		super(bridge, "hidden");
	}
}
