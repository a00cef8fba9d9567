package com.telvelix.phone.setup.domain;

/**
 * An app build number "major.minor", with the kind of build its suffix names ("t" test build,
 * "d" debug build).
 */
public class BuildNumber {
    public enum BuildType {
        TDOT,
        DEBUG
    }

    private final int major;
    private final int minor;
    private BuildType buildType;

    public BuildNumber(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public void setBuildType(BuildType buildType) {
        this.buildType = buildType;
    }

    @Override
    public String toString() {
        // A null build type adds no suffix: 4.12 with TDOT gives "4.12t", with DEBUG "4.12d", with
        // none "4.12".
        return major + "." + minor + (buildType == BuildType.TDOT ? "t" : buildType == BuildType.DEBUG ? "d" : "");
    }
}
