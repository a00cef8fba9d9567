/*
 * Signals a missing context; it adds no members to AndroidUtilException.
 */
package com.telvelix.acl2.util;

public class NullContextException extends AndroidUtilException {}
