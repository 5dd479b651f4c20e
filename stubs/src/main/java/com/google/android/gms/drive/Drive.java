package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

/** Stand-in for Google Play services' Drive API. */
public final class Drive {
  public static final Api API = new Api();
  public static final Scope SCOPE_FILE = new Scope(DriveScopes.DRIVE_FILE);
  public static final Scope SCOPE_APPFOLDER = new Scope(DriveScopes.DRIVE_APPDATA);
  public static final DriveApi DriveApi = new DriveApi();
}
