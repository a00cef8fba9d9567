package com.telvelix.acl2.model;

/**
 * API_DIRECT:  Executes the purchase call on the device and can mirror the transaction
 * outside of the website transaction flow
 *
 * WEB_BROWSER:  Launches the Web Browser and completes the transaction from there,
 * needs to call a notification web endpoint
 */
public enum PurchaseType {
    /**
     * The choice decides whether the purchase runs in the app or in a browser.
     */
    API_DIRECT,
    WEB_BROWSER;
}
