/*
 * Identifies which of the two popups BaseWindow.createWindowById builds.
 */
package com.obterex.sdk.payment.thirdparty.views;

public enum WindowId {
    Gateway,
    Webframe;
}
