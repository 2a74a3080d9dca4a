/*
 * Holds the data-binding property id table, whose only entry is _all, 0.
 */
package com.galvedex.mountainwatch;

public class BR {
  public static final int _all = 0;
}
