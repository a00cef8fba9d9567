/*
 * Single-method callback that receives a visibility change as a boolean.
 */
package com.telvelix.phone.henry;

public interface ViewPagerVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
