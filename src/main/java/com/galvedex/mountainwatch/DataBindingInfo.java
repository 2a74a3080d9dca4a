/*
 * Empty class with no members, fields or methods at all.
 */
package com.galvedex.mountainwatch;

public class DataBindingInfo {
}
