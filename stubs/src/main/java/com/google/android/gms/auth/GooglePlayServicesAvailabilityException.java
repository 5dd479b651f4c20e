package com.google.android.gms.auth;

import android.content.Intent;

/** Stand-in for Google Play services: Play services itself is not usable. */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
  private final int connectionStatusCode;

  public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
      super(message, intent);
      this.connectionStatusCode = connectionStatusCode;
  }

  public int getConnectionStatusCode() {
      return connectionStatusCode;
  }
}
