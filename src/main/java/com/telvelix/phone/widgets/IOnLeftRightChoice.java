package com.telvelix.phone.widgets;

/**
 * Told which way the user chose on a two-way answer control: 0 for the left (take the call), 1 for the
 * right (decline it).
 */
public interface IOnLeftRightChoice {
    /**
     * SlidingTab and AlternateUnlocker pass only 0 or 1.
     */
    void onLeftRightChoice(int whichHandle);
}
