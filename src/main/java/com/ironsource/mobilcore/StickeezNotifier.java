package com.ironsource.mobilcore;

/**
 * {@link Runnable} run when the Stickeez cooldown ends; notifies the
 * ready listener.
 */
final class StickeezNotifier implements Runnable {

    final private StickeezManager manager;

    StickeezNotifier(StickeezManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        final int LOG_LVL = 55;
        Logger.log("StickeezManager | notifyStickeezReadyListener | cooldown ended, about to notify listener",LOG_LVL);
        // The listener is notified only when the frequency cap has ended for Stickeez; otherwise
        // the else branch just logs.
        if (!AdUnitState.isFrequencyCapped(MobileCore.AD_UNITS.STICKEEZ, true)) {
            if (AdUnitReadyStore.isPending(MobileCore.AD_UNITS.STICKEEZ)) {
                AdUnitReadyStore.setPending(MobileCore.AD_UNITS.STICKEEZ, false);
                MobileCore.notifyAdUnitEvent(MobileCore.AD_UNITS.STICKEEZ, AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY);
            }
            if (manager.readyListener != null) {
                manager.readyListener.onReady(MobileCore.AD_UNITS.STICKEEZ);
                // The listener is one-shot: it is cleared right after the call, so a later
                // cooldown end calls nothing until a new listener is set.
                manager.setOnReadyListener(null);
            }
        } else {
            Logger.log("StickeezManager | notifyStickeezReadyListener | not notifying listener duo to not ready state",LOG_LVL);
        }
    }
}
