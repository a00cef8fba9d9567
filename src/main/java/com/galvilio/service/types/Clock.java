package com.galvilio.service.types;

/*****************************************
 *
 * The Clock interface.
 *
 * This interface is used to get the clock readings.
 *
 ****************************************/
public interface Clock {
    /**
     * Returns current time in milliseconds.
     *
     *
     * @return Current time in milliseconds.
     */
    long millis();
}
