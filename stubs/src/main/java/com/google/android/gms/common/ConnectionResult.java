package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender.SendIntentException;

/** Stand-in for Google Play services: why a connection failed, and its fix. */
public class ConnectionResult {
  public static final int SIGN_IN_REQUIRED = 4;
  private final int errorCode;
  private final PendingIntent resolution;

  public ConnectionResult(int errorCode, PendingIntent resolution) {
      this.errorCode = errorCode;
      this.resolution = resolution;
  }

  public int getErrorCode() {
      return errorCode;
  }

  public boolean hasResolution() {
      return resolution != null;
  }

  /**
   * Play services returns quietly when there is no resolution; this stub does not check.
   */
  public void startResolutionForResult(Activity activity, int requestCode) throws SendIntentException {
      activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
  }
}
