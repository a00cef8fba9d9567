package com.telvelix.acl2.util;

/**
 * Checked exception with only the default constructor.
 */
public class AndroidUtilException extends Exception
{
    // TODO: define exception class
}
