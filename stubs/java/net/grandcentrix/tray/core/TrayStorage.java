// Stand-in for net.grandcentrix.tray (Tray preferences library, not served by Maven Central):
// only the members com.galvilio calls.
package net.grandcentrix.tray.core;

/**
 * Where a Tray module keeps its data.
 */
public abstract class TrayStorage {
    public enum Type {
        /** Kept on this device only. */
        DEVICE,
        /** May be backed up with the user's data. */
        USER
    }
}
