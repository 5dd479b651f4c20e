package com.google.android.gms.common.api;

/** Stand-in for Google Play services: an OAuth scope a client asks for. */
public final class Scope {
  /**
   * The uri is dropped here, while Play services keeps it.
   */
  public Scope(String uri) {
  }
}
