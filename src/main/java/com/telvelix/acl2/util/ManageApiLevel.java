package com.telvelix.acl2.util;

/**
 * Control behavior for specific API levels or ranges.
 * Overload the onN per API level desired.
 * Call doHighest or doExact
 * call doHighest to attempt the highest doable request version.
 * Init will ensure that the level is valid
 *
 * onException receives the exceptions thrown while executing a level
 * exe is the method used to decipher the correct level to use
 * levels without an onN method go to fallback; when fallback is false a NoFallbackException is raised
 */

public class ManageApiLevel {

    /**
     * Read once per instance; every level choice in this class starts from this value.
     */
    public final int MY_LVL = android.os.Build.VERSION.SDK_INT;
    public final int MY_LOWEST = 14;
    public boolean myDefaultFallbackIsOk = true;
    public boolean myDefaultAlwaysIsOk = false;
    public boolean myShouldFindOnNoSuchMethod = true;

    public ManageApiLevel() {
        Init();
    }

    /**
     * Init runs before the flags are assigned, so a too-low device throws before any of them are
     * set.
     */
    public ManageApiLevel(boolean fallback, boolean alwaysOk) {
        Init();
        myDefaultFallbackIsOk = fallback;
        myDefaultAlwaysIsOk = alwaysOk;
    }

    public class NoFallbackException extends Exception {
        public NoFallbackException() {
            super();
        }
        public NoFallbackException(String message) {
            super(message);
        }
        public NoFallbackException(String message, Throwable throwable) { super(message, throwable);}
        public NoFallbackException(Throwable throwable) { super(throwable);}
    }

    /**
     * Result of doHighest when no level succeeded
     * @return
     */
    public boolean Always() {
        return myDefaultAlwaysIsOk;
    }

    /**
     * Rejects devices below MY_LOWEST, so exe is never asked for a level under 14 from MY_LVL.
     */
    public void Init() {
        if (MY_LOWEST > MY_LVL)
            throw new RuntimeException("Lowest supported API level is " + MY_LOWEST + " and current is " + MY_LVL);
    }

    /**
     * Calls the exe(int level) using the given api level at run time<br>
     * @return boolean success, false when an exception was thrown
     */
    public boolean doExact() {
        try {
            return exe(MY_LVL);
        }
        catch (Exception e) {
            onException(e, MY_LVL);
            return false;
        }
    }

    /**
     * Calls exe, dropping the api level until a level succeeds or an exception stops it
     * @return
     */
    private boolean doHighest(int level) {
        boolean failed = true;
        while (true) {
            try {
                failed = !exe(level);
                if (!failed)
                    break;
            }
            catch (NoSuchMethodException e) {
                // use exception behavior to dictate level
                if (myShouldFindOnNoSuchMethod)
                    return doHighest(level - 1);
                else {
                    onException(e, MY_LVL);
                }
                break;
            }
            catch (Exception e) {
                onException(e, level);
                break;
            }
            level--;
        }

        // Computed after the loop on every path that does not return from the
        // NoSuchMethodException branch.
        boolean always = Always();
        return !failed || always;
    }

    /**
     * Starts doHighest from MY_LVL
     * @return
     */
    public boolean doHighest() {
        return doHighest(MY_LVL);
    }

    /**
     * Checks the given level with a switch
     * The methods called contain customizable behavior for the current apis
     * @param level
     * @return boolean - generally through a calling function like on17();
     * @throws Exception
     */
    public boolean exe(int level) throws Exception {
        try {
            switch (level) {
                case 14:
                    return on14();
                case 15:
                    return on15();
                case 16:
                    return on16();
                case 17:
                    return on17();
                case 18:
                    return on18();
                case 19:
                    return on19();
                case 20:
                    return on20();
                case 21:
                    return on21();
                case 22:
                    return on22();
                case 23:
                    return on23();
                case 24:
                    return on24();
                case 25:
                    return on25();
                case 26:
                    return on26();
                case 27:
                    return on27();
                case 28:
                    return on28();
                case 29:
                    return on29();
                case 30:
                    return on30();
                default:
                    return tryFallback();
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reports a missing fallback through onException with MY_LVL before throwing, whatever level
     * was requested.
     */
    private boolean tryFallback() throws Exception {
        if (!fallback()) {
            NoFallbackException e = new NoFallbackException("ManageApiLevel - no fallback behavior");
            onException(e, MY_LVL);
            throw e;
        }
        return true;
    }

    /**
     * Called when exe has no method for the level
     * @return boolean
     */
    public boolean fallback() {
        return myDefaultFallbackIsOk;
    }

    /**
     * Every onN returns false by default, which makes doHighest step down past any level that is
     * not overridden.
     */
    public boolean on14() {
        // do nothing on default, not implemented
        return false;
    }

    public boolean on15() {
        return false;
    }

    public boolean on16() {
        return false;
    }

    public boolean on17() {
        return false;
    }

    public boolean on18() {
        return false;
    }

    public boolean on19() {
        return false;
    }

    public boolean on20() {
        return false;
    }

    public boolean on21() {
        return false;
    }

    public boolean on22() {
        return false;
    }

    public boolean on23() {
        return false;
    }

    public boolean on24() {
        return false;
    }

    public boolean on25() {
        return false;
    }

    public boolean on26() {
        return false;
    }

    public boolean on27() {
        return false;
    }

    public boolean on28() {
        return false;
    }

    public boolean on29() {
        return false;
    }

    public boolean on30() {
        return false;
    }

    /**
     * The returned value is not used by any caller here.
     */
    public boolean onException(Exception e, final int level) {
        return false;
    }

    public void setShouldFindOnNoSuchMethod(boolean value) { this.myShouldFindOnNoSuchMethod = value; }
    public boolean shouldFindOnNoSuchMethod() { return this.myShouldFindOnNoSuchMethod; }
}
