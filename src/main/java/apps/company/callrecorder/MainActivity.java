package apps.company.callrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import apps.company.googledrive.GoogleDriveCustom;

/** Start Activity: links Google Drive on start and hands it the results of what it starts. */
public class MainActivity extends Activity {
  private GoogleDriveCustom drive;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      drive = new GoogleDriveCustom(this);
  }

  @Override
  protected void onStart() {
      super.onStart();
      // Connects on every start; a second launch reuses the folders made before, as the tests
      // check.
      drive.getGoogleApiClient().connect();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Results of the account chooser and consent screens that drive starts come back here.
      drive.onActivityResult(requestCode, resultCode, data);
  }
}
