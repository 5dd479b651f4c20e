package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/** Stand-in for Google Play services' Drive API: bytes of a new file. */
public final class DriveContents {
  final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

  public OutputStream getOutputStream() {
      return bytes;
  }

  public void discard(GoogleApiClient client) {
      bytes.reset();
  }
}
