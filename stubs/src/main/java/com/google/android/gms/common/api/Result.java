package com.google.android.gms.common.api;

/** Stand-in for Google Play services: a call's outcome. */
public class Result {
  private final Status status;

  protected Result(Status status) {
      this.status = status;
  }

  public Status getStatus() {
      return status;
  }
}
