/*
 * Holds two fixed integer constants, numbered upward from zero.
 */
package com.telvelix.messaging;

public class BR {
  public static final int _all = 0;

  public static final int NoUse = 1;

}
