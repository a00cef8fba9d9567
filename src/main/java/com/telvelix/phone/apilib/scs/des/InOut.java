/*
 * Single-method function turning an input of one type into an output of another.
 */
package com.telvelix.phone.apilib.scs.des;

public interface InOut<_IN_,_OUT_> {
    _OUT_ call(_IN_ val);
}
