/*
 * Single-method callback taking one value of type V, used for invoke listeners.
 */
package com.telvelix.phone.apilib.scs.ccs;

public interface Callbacker<V>{
    void Callback(V t);
}
