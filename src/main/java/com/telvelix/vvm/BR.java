/*
 * Numeric ids for data-binding properties, which DataBinderMapperImpl maps back to these names.
 */
package com.telvelix.vvm;

public class BR {
  public static final int _all = 0;
  public static final int NoUse = 1;
}
