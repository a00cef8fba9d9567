package com.telvelix.acl2.util;

/**
 * Interface to apply a method to each element in a list
 *
 *
 * @param <_T_>
 *            type of each element in the list
 */
public interface ForEach<_T_>
{
    /**
     * Called once for each element.
     */
    void each(_T_ t);

}
