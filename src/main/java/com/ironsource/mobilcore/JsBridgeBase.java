package com.ironsource.mobilcore;

/**
 * Base class of the bridges that the flow page calls; AdUnitController adds the unit's bridge to
 * the flow web view as a JavaScript interface.
 */
abstract class JsBridgeBase {
}
