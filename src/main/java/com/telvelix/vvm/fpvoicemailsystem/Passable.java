package com.telvelix.vvm.fpvoicemailsystem;

/**
 * An interface to allow classes that take in a function implementing this interface to go ahead and process input and get output using the interface without worrying about what the implementation is.
 *
 * @param <R> the output of the function
 * @param <P> the input of the function
 */
public interface Passable<R, P> {

    /**
     * method to process ONLY ONE object and return the result
     *
     * @param arg the input to process
     * @return the result of the function
     */
    R process(P arg);
} // end interface
