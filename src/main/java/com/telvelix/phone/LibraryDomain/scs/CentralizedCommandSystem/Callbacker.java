/*
 * Single-method callback that receives a value of type V.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public interface Callbacker<V> {
	void Callback(V result);
}
