/*
 * Static hook for a replaceable millisecond clock. setMilliTimer installs a callable, and
 * getMilliTime invokes it and rethrows any failure. With none installed it throws
 * NullPointerException, which isMilliTime lets callers check first.
 */
package com.telvelix.phone.apilib.scs.des;

import java.util.concurrent.Callable;

public class DataExchangerHelper {
    public static Callable<Long> ourMilliTime;

    public static boolean isMilliTime() {
        return ourMilliTime != null;
    }

    public static Long getMilliTime() throws Exception {
        try {
            return ourMilliTime.call();
        } catch (Exception e) {
            throw e;
        }
    }
    public static void setMilliTimer(Callable<Long> miliTimeFunctor) {
        ourMilliTime = miliTimeFunctor;
    }
}
