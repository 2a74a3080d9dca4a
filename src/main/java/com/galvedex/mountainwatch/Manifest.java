/*
 * Declares the app's custom MAPS_RECEIVE permission name as a string constant.
 */
package com.galvedex.mountainwatch;

/**
 * Permission declarations.
 */
public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.galvedex.mountainwatch.permission.MAPS_RECEIVE";
  }
}
