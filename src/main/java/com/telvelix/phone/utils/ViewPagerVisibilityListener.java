package com.telvelix.phone.utils;

/**
 * This listener is called on ViewPager when shown
 */
public interface ViewPagerVisibilityListener {
    /**
     * @param isVisible current status of the viewpager
     */
    void onVisibilityChanged(boolean isVisible);
}
