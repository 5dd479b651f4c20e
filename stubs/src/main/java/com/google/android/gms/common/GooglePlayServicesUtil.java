package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Stand-in for Google Play services: its error dialog. */
public final class GooglePlayServicesUtil {
  /**
   * Ignores requestCode, unlike Play services' own error dialog.
   */
  public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
      return new AlertDialog.Builder(activity).setTitle("Google Play services")
              .setMessage("Connection failed, error " + errorCode).setPositiveButton(android.R.string.ok, null).create();
  }
}
