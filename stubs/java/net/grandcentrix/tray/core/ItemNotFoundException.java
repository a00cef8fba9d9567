// Stand-in for net.grandcentrix.tray (Tray preferences library, not served by Maven Central):
// only the members com.galvilio calls.
package net.grandcentrix.tray.core;

/**
 * Thrown when a preference key holds no value.
 */
public class ItemNotFoundException extends Exception {
    public ItemNotFoundException(String message) {
        super(message);
    }
}
