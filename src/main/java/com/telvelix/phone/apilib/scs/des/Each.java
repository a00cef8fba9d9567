/*
 * Callback taking a value together with an integer index.
 */
package com.telvelix.phone.apilib.scs.des;

public interface Each<_T_> {
    void each(_T_ Val, int Idx);
}
