/*
 * Networks an account can be on, read through AccountInfo.getNetwork.
 */
package com.telvelix.acl2.model;

public enum Network {
    SPRINT, XMOBILITY, FOGG, ZOOM, ZOOM_VOICE, UNSUPPORTED, TELCEL, MASMOVILC, SYNIVERSE;
}
