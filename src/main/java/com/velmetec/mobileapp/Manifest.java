/*
 * Holds one permission name constant, referenced as Manifest.permission.C2D_MESSAGE.
 */
package com.velmetec.mobileapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.hkt.iris.mvs.permission.C2D_MESSAGE";
  }
}
