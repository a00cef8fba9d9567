/*
 * Names each message route sent through UriDelivery as a target and an action, with the joined
 * path computed once per entry.
 */
package com.telvelix.vvm.fpvoicemailsystem;

import android.net.Uri;

import com.telvelix.vvm.urideliverysystem.UriDelivery;

/**
 * Each entry maps to a "/target/action" path; requests and responders meet on that path, so each
 * entry needs its own.
 */
public enum UriPackage implements UriDelivery.UriPath {
    /**
     * Several entries share a target, such as app, and differ only by action.
     */
    DeleteVoicemail("voicemail_instance", "delete"),
    DeleteAllVoicemails("voicemail_collection", "delete"),
    DeleteMultiVoicemails("voicemail_collection", "select"),
    InteractionAreaCloseRequest("interaction_instance", "close"),
    InteractionAreaOpenRequest("interaction_instance", "open"),
    RefreshVoicemailList("voicemail_list", "refresh"),
    FreshInstall("app", "fresh_install"),
    BluetoothAudioStatus("app", "bluetooth_status"),
    InternetStatusNotice("app", "internet_status")
    ;
    public final String action;
    public final String target;
    public final String path;
    UriPackage(String target, String action) {
        this.target = target;
        this.action = action;
        // Uri.Builder adds the leading slash, so FreshInstall gets "/app/fresh_install"; getPath
        // decodes, so plain names come back unchanged.
        path = new Uri.Builder().appendPath(target).appendPath(action).build().getPath();
    }
    @Override
    public String getAction() {
        return action;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getTarget() {
        return target;
    }
}
