package com.galvilio.utilities;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.HashSet;

/**
 * Allows subscribing an instance of type T as a listener of this object.
 *
 * @param <T> Type of an object that's notified about this object's events (the listeners).
 */
public class Listenable<T> {
    /**
     * A set, so adding the same listener twice keeps one entry and one removal drops it.
     */
    private final Collection<T> listeners = new HashSet<>();

    /**
     * Adds the listener to the listeners collection.
     *
     * @param listener The listener. Must not be null.
     */
    public void addListener(@NonNull T listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the listener from the listeners collection.
     *
     * @param listener The listener. Must not be null.
     */
    public void removeListener(@NonNull T listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * @return An independent `Collection<T>` of currently subscribed listeners.
     */
    @NonNull
    protected Collection<T> getListeners() {
        synchronized (listeners) {
            // We return an independent copy,
            // so that changes in addListener or removeListener don't impact them.
            // For example, when we're traversing these listeners,
            // and a listener removes itself from being a listener.
            return new HashSet<>(listeners);
        }
    }
}
