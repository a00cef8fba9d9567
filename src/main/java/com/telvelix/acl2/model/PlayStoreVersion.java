package com.telvelix.acl2.model;

import com.google.common.base.MoreObjects;

import java.util.List;

/**
 * Object model for checking if an app update is available
 *
 */
public class PlayStoreVersion {
    public String version;
    public List<String> features;
    public UpdateType updateType;

    public List<String> getFeatures() {
        return features;
    }

    /**
     * A missing update type is reported as NONE.
     */
    public UpdateType getUpdateType() {
        return MoreObjects.firstNonNull(updateType, UpdateType.NONE);
    }

    public String getVersion() {
        return version;
    }
}
