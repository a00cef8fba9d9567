package com.telvelix.acl2.util;

/**
 * define call back that take argument
 *
 *
 * @param <RETURN>
 * @param <ARGUMENT>
 */
public interface ArgCallback<RETURN, ARGUMENT>
{
    /**
     * In ensureInternetReachableBackground RETURN is Void and the result is ignored.
     */
    public RETURN call(ARGUMENT arg);
}
