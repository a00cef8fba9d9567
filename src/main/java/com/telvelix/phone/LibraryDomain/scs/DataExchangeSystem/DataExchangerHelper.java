/*
 * Holds a replaceable static millisecond clock, installed with setMilliTimer and read through
 * getMilliTime.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import java.util.concurrent.Callable;

public class DataExchangerHelper
{
    private static Callable<Long> ourMilliTime;

    /**
     * Before any timer is set the field is null, so this throws NullPointerException; isMilliTime
     * lets callers check first.
     */
    public static Long getMilliTime() throws Exception
    {
        try
        {
            return ourMilliTime.call();
        } catch (Exception e)
        {
            throw e;
        }
    }

    public static boolean isMilliTime() {
        return ourMilliTime != null;
    }

    public static void setMilliTimer(Callable<Long> caller) {
        ourMilliTime = caller;
    }

}
