package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.util.Collections;

/** Stand-in for Google Play services' Drive API: a folder on Drive. */
public final class DriveFolder {
  private final DriveId driveId;

  /**
   * Carries only a status, whereas Play services' DriveFileResult also hands back the created file
   * through getDriveFile().
   */
  public static class DriveFileResult extends Result {
    DriveFileResult(Status status) {
        super(status);
    }
  }

  DriveFolder(DriveId driveId) {
      this.driveId = driveId;
  }

  /** Uploads the contents in one multipart request, as a file of this folder. */
  public PendingResult<DriveFileResult> createFile(final GoogleApiClient client, final MetadataChangeSet changeSet,
          final DriveContents contents) {
      return new PendingResult<>(() -> {
          File metadata = changeSet.metadata.clone()
                  .setParents(Collections.singletonList(new ParentReference().setId(driveId.resourceId)));
          try {
              com.google.api.services.drive.Drive.Files.Insert insert = DriveApi.rest(client).files()
                      .insert(metadata, new ByteArrayContent(metadata.getMimeType(), contents.bytes.toByteArray()));
              insert.getMediaHttpUploader().setDirectUploadEnabled(true);
              insert.execute();
              return new DriveFileResult(DriveApi.SUCCESS);
          } catch (IOException e) {
              return new DriveFileResult(DriveApi.INTERNAL_ERROR);
          }
      });
  }
}
