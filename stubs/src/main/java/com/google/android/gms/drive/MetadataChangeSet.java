package com.google.android.gms.drive;

import com.google.api.services.drive.model.File;

/** Stand-in for Google Play services' Drive API: a new file's metadata. */
public final class MetadataChangeSet {
  final File metadata;

  private MetadataChangeSet(File metadata) {
      this.metadata = metadata;
  }

  public static class Builder {
    private final File metadata = new File();

    public Builder setTitle(String title) {
        metadata.setTitle(title);
        return this;
    }

    public Builder setMimeType(String mimeType) {
        metadata.setMimeType(mimeType);
        return this;
    }

    public Builder setStarred(boolean starred) {
        metadata.setLabels(new File.Labels().setStarred(starred));
        return this;
    }

    public MetadataChangeSet build() {
        return new MetadataChangeSet(metadata.clone());
    }
  }
}
