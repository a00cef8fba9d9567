/*
 * Base for callbacks that receive an exception to handle.
 */
package com.telvelix.acl2.util;

public abstract class AndroidUtilExceptionHandler
{
    public abstract void receive(Exception exception);
}
