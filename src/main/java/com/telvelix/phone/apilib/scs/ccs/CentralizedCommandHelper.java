package com.telvelix.phone.apilib.scs.ccs;

/**
 * A helper class to help a CentralizedCommand to do procedures
 *
 */
public interface CentralizedCommandHelper {
    /**
     * Special thread method
     */
    boolean Run(String threadTag, Runnable runnable);

    /**
     * Executes before a Centralized Command
     * @param command the command being invoked
     */
    void InvokeNeedsProcedure(CentralizedCommand command);

    /**
     * Fetches the updated system version.
     * @return the version of the OS
     */
    String OsVersion();

    /**
     * Fetches the operating system name
     */
    String OsSymbol();
}
