/*
 * Compares one value to a varargs list with equals: all needs every element to match, any needs
 * one; an empty list makes all true and any false.
 */
package com.telvelix.phone.utils;

public class Matcher
{
    public <_T_> boolean all(_T_ obj, _T_... objs)
    {
        for(_T_ current_obj : objs)
        {
            if(!obj.equals(current_obj))
            {
                return false;
            }
        }
        return true;
    }

    public <_T_> boolean any(_T_ obj, _T_... objs)
    {
        for(_T_ current_obj : objs)
        {
            if(obj.equals(current_obj))
            {
                return true;
            }
        }
        return false;
    }
}
