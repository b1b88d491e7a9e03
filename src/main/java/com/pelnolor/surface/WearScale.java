/*
 * Holds a single shared constant: a fixed count of eighty steps.
 */
package com.pelnolor.surface;

public final class WearScale {

  private WearScale() {}

  public static final int COUNTED_STEPS = 80;

}
