package com.google.android.gms.common.api;

/** Stand-in for Google Play services: a call's status code; 0 is success. */
public final class Status {
  private final int statusCode;

  public Status(int statusCode) {
      this.statusCode = statusCode;
  }

  public boolean isSuccess() {
      return statusCode <= 0;
  }
}
