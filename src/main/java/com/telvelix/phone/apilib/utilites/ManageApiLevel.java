package com.telvelix.phone.apilib.utilites;

import android.os.Build;

public class ManageApiLevel {

    public final int MY_LVL = Build.VERSION.SDK_INT;
    public boolean myDefaultFallbackIsOk = true;
    public boolean myDefaultAlwaysIsOk = false;

    /**
     * run on all levels
     * @return the result reported once a level has handled the call
     */
    public boolean Always() { return myDefaultAlwaysIsOk; }

    /**
     * run on any level without its own handler
     * @return true if handled, false to propagate to the next lower level
     */
    public boolean fallback() { return myDefaultFallbackIsOk; }

    public ManageApiLevel() { Init(); }

    public ManageApiLevel(boolean fallbackIsOk, boolean alwaysIsOk) {
        Init();
        myDefaultFallbackIsOk = fallbackIsOk;
        myDefaultAlwaysIsOk = alwaysIsOk;
    }

    public final int MY_LOWEST = 14;
    public void Init() {
        // Built objects check the device level; below 14 the constructor throws.
        if (MY_LOWEST > MY_LVL) {
            throw new RuntimeException("Lowest supported API level is " + MY_LOWEST + " and current is " + MY_LVL);
        }
    }

    /**
     * Levels 14 to 23 go to their own handler; any other level goes to fallback.
     */
    public boolean exe(int level) {
        boolean retval;
        switch (level) {
            case 14: retval = on14();
                break;
            case 15: retval = on15();
                break;
            case 16: retval = on16();
                break;
            case 17: retval = on17();
                break;
            case 18: retval = on18();
                break;
            case 19: retval = on19();
                break;
            case 20: retval = on20();
                break;
            case 21: retval = on21();
                break;
            case 22: retval = on22();
                break;
            case 23: retval = on23();
                break;
            default:
                retval = fallback();
                break;
        }
        return retval;
    }

    public boolean on14() {
        return false; // not handled
    }

    public boolean on15() {
        return false; // not handled
    }

    public boolean on16() {
        return false; // not handled
    }

    public boolean on17() {
        return false; // not handled
    }

    public boolean on18() {
        return false; // not handled
    }

    public boolean on19() {
        return false; // not handled
    }

    public boolean on20() {
        return false; // not handled
    }

    public boolean on21() {
        return false; // not handled
    }

    public boolean on22() {
        return false; // not handled
    }

    public boolean on23() {
        return false; // not handled
    }

    /**
     * Only the exact level is tried. Always runs only when that level does not handle it, and true
     * is returned whenever it does.
     */
    public boolean doExact() {
        boolean retval;
        retval = exe(MY_LVL);
        if (!retval) {
            return Always();
        }
        return true;
    }

    /**
     * call the top-level and propagate backwards through the levels until one handles the call
     * alternatively, you can override this method to handle any situation desired
     *
     * @return the result of Always() once a level has handled the call
     */
    public boolean doHighest() {
        boolean retval = false;
        boolean tryNext = true;
        int LevelApi = Math.min(MY_LVL, 23);
        // Moves down one level per pass, from 23 at most, until a handler returns true. Level 13
        // reaches fallback, and the loop stops after it even when fallback returns false.
        while(tryNext && LevelApi >= MY_LOWEST - 1) {
            retval = exe(LevelApi);
            tryNext = !retval;
            LevelApi--;
        }
        // Always is evaluated only after a level has handled the call.
        return retval && Always();
    }

}
