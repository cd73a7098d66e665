package com.raltenix.gsc;

/** Wrapper class that exposes the Manifest settings compiled into this APK. */
public final class Manifest {
  /**
   * Full permission names, each prefixed with the application package name.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.raltenix.gsc.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE="com.raltenix.gsc.permission.RECEIVE_ADM_MESSAGE";
  }
}
