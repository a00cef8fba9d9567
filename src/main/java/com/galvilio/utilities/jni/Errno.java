/*
 * Holds an error number with its text, formatted as "(errno) description".
 */
package com.galvilio.utilities.jni;

public class Errno
{
    public int    errno       = 0;
    public String description = "";

    public String getFormattedString()
    {
        return "(" + errno + ") " + description;
    }

}
