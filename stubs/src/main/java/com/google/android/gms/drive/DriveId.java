package com.google.android.gms.drive;

/** Stand-in for Google Play services' Drive API: a Drive resource. */
public final class DriveId {
  final String resourceId;

  DriveId(String resourceId) {
      this.resourceId = resourceId;
  }
}
