package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.DriveScopes;

import java.io.IOException;
import java.util.Collections;

/**
 * Stand-in for Google Play services' Drive API: does its work through the
 * Drive v2 REST client, against the server that the system property drive.root.url names.
 */
public final class DriveApi {
  static final Status SUCCESS = new Status(0);
  static final Status INTERNAL_ERROR = new Status(8);

  public static class DriveIdResult extends Result {
    private final DriveId driveId;

    DriveIdResult(Status status, DriveId driveId) {
        super(status);
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
  }

  public static class DriveContentsResult extends Result {
    private final DriveContents contents;

    DriveContentsResult(Status status, DriveContents contents) {
        super(status);
        this.contents = contents;
    }

    public DriveContents getDriveContents() {
        return contents;
    }
  }

  public PendingResult<DriveIdResult> fetchDriveId(final GoogleApiClient client, final String resourceId) {
      return new PendingResult<>(() -> {
          try {
              return new DriveIdResult(SUCCESS, new DriveId(rest(client).files().get(resourceId).execute().getId()));
          } catch (IOException e) {
              return new DriveIdResult(INTERNAL_ERROR, null);
          }
      });
  }

  public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
      // Always succeeds without contacting any server, whereas Play services opens the contents
      // for the signed-in client and can fail.
      return new PendingResult<>(() -> new DriveContentsResult(SUCCESS, new DriveContents()));
  }

  public DriveFolder getFolder(GoogleApiClient client, DriveId driveId) {
      return new DriveFolder(driveId);
  }

  static com.google.api.services.drive.Drive rest(GoogleApiClient client) {
      // Uses the full DRIVE scope, not the scopes given to the client builder, which this stub
      // drops.
      GoogleAccountCredential credential = GoogleAccountCredential
              .usingOAuth2(client.getContext(), Collections.singleton(DriveScopes.DRIVE))
              .setSelectedAccountName(client.getAccountName());
      return new com.google.api.services.drive.Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
              .setRootUrl(System.getProperty("drive.root.url", com.google.api.services.drive.Drive.DEFAULT_ROOT_URL)).build();
  }
}
