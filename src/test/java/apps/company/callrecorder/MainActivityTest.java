/*
 * Robolectric tests that run MainActivity and GoogleDriveCustom against a fresh in-memory Drive
 * server, then check the files stored there, the saved preferences, the toasts and dialogs, and
 * the activities started for a result. A test adds a Google account with Phone.addAccount before
 * Phone.launchApp when sign-in should succeed. It calls Phone.settle() after anything that starts
 * background work, because Phone.start() holds AsyncTask work until then. The consent flag in
 * GoogleAuthUtil is static, so it is reset after each test.
 */
package apps.company.callrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import apps.company.constant.Constant;
import apps.company.googledrive.GoogleDriveCustom;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Gives each test local recording files, deleted when the test ends.
   */
  @Rule public TemporaryFolder storage = new TemporaryFolder();
  private DriveServer server;
  private MainActivity activity;

  @Before
  public void startServer() throws Exception {
      // A new server per test keeps files empty at the start, and points the Drive client at it
      // through drive.root.url.
      server = Phone.start();
  }

  @After
  public void grantConsent() {
      GoogleAuthUtil.demandConsent(false);
  }

  private com.google.api.services.drive.model.File onServer(String title) {
      // get() throws when no file has that title, so a lookup also asserts that the file was
      // created.
      return server.files.values().stream().filter(f -> title.equals(f.getTitle())).findFirst().get();
  }

  private String parentOf(String title) {
      return onServer(title).getParents().get(0).getId();
  }

  private void assertToast(int text) {
      // Only the most recent toast is compared.
      assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
  }

  private void assertFolderTree() {
      SharedPreferences saved = activity.getSharedPreferences(Constant.FOLDER_APP, Context.MODE_PRIVATE);
      String parent = saved.getString(Constant.FOLDER_PARENT, null);
      // Exactly three files: the top folder plus the all-calls and favorites folders, so a second
      // launch must reuse them rather than make more.
      assertEquals(3, server.files.size());
      assertNull(onServer(Constant.FILE_DIRECTORY).getParents());
      assertEquals(onServer(Constant.FILE_DIRECTORY).getId(), parent);
      assertEquals(parent, parentOf(Constant.FILE_ALLCALLS));
      assertEquals(parent, parentOf(Constant.FILE_FAVORITES));
      assertEquals(onServer(Constant.FILE_ALLCALLS).getId(), saved.getString(Constant.FOLDER_ALLCALL, null));
      assertEquals(onServer(Constant.FILE_FAVORITES).getId(), saved.getString(Constant.FOLDER_FAVORITES, null));
  }

  @Test
  public void startLinksAndMakesTheFolderTreeOnce() {
      Phone.addAccount("alice@gmail.com");
      activity = Phone.launchApp();
      assertFolderTree();
      activity = Phone.launchApp();
      assertFolderTree();
  }

  @Test
  public void startWithoutAccountAsksForOneAndReconnectsOnceResolved() throws Exception {
      activity = Phone.launchApp();
      // With no account, the stub client fails with SIGN_IN_REQUIRED and a chooser, and the app is
      // expected to start that fix with request code 0.
      assertEquals(0, shadowOf(activity).getLastIntentSenderRequest().requestCode);
      new GoogleDriveCustom(activity).uploadFile(0, storage.newFile("memo.mp3"));
      Phone.settle();
      assertToast(R.string.link_msg);
      assertTrue(server.files.isEmpty());

      Phone.addAccount("alice@gmail.com");
      // Once an account exists, result 0 with RESULT_OK is expected to reconnect and build the
      // tree.
      activity.onActivityResult(0, Activity.RESULT_OK, null);
      Phone.settle();
      assertFolderTree();
  }

  @Test
  public void failureWithoutResolutionShowsTheErrorDialog() {
      // Error 9 with a null resolution makes hasResolution() false, so the error dialog path is
      // expected.
      new GoogleDriveCustom(Phone.launchApp()).onConnectionFailed(new ConnectionResult(9, null));
      assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void uploadsStoreRecordingsInTheirFolders() throws Exception {
      Phone.addAccount("alice@gmail.com");
      activity = Phone.launchApp();
      GoogleDriveCustom drive = new GoogleDriveCustom(activity);
      // This separate instance needs its own connected client before it uploads.
      drive.getGoogleApiClient().connect();
      Phone.settle();

      File favorites = storage.newFolder(Constant.FILE_FAVORITES);
      // Holds 0 and -1 to check that every byte value survives the multipart upload unchanged.
      byte[] sound = {1, 2, 3, 0, -1};
      File memo = storage.newFile("memo.mp3");
      drive.uploadFile(1, Files.write(favorites.toPath().resolve("1700000000000-5551234-in-0-30.mp3"), sound).toFile());
      drive.uploadFile(0, memo);
      Phone.settle();
      // The expected title is the file name's leading millis, formatted in the default time zone,
      // then "-5551234".
      String title = new SimpleDateFormat("EEE, dd-MM-yyyy, hh:mm aa").format(1700000000000L) + "-5551234";
      assertEquals(onServer(Constant.FILE_FAVORITES).getId(), parentOf(title));
      assertEquals("audio/mp3", onServer(title).getMimeType());
      assertTrue(onServer(title).getLabels().getStarred());
      assertArrayEquals(sound, server.contents.get(onServer(title).getId()));
      // After the upload, the local file is expected to be renamed so that its "-in-0-30" part
      // reads "-in-1-30".
      assertArrayEquals(new String[] {"1700000000000-5551234-in-1-30.mp3"}, favorites.list());
      // showedToast searches all toasts, because the memo upload shows the latest one.
      assertTrue(ShadowToast.showedToast(activity.getString(R.string.success_store)));
      assertEquals(onServer(Constant.FILE_ALLCALLS).getId(), parentOf("memo.mp3"));
      // memo.mp3 is expected under all calls on Drive but left on disk, with error_store as the
      // last toast.
      assertTrue(memo.exists());
      assertToast(R.string.error_store);
  }

  @Test
  public void moveFileKeepsAnExistingTarget() throws Exception {
      File from = storage.newFile("a.mp3");
      File to = storage.newFile("b.mp3");
      // When the target already exists, moveFile is expected to return false and touch neither
      // file.
      assertFalse(new GoogleDriveCustom(Phone.launchApp()).moveFile(from.getPath(), to.getPath()));
      assertTrue(from.exists() && to.exists());
  }

  @Test
  public void grantedConsentMakesTheFolders() {
      GoogleAuthUtil.demandConsent(true);
      Phone.addAccount("alice@gmail.com");
      activity = Phone.launchApp();
      // Clearing the flag before result 1 lets the retried token request succeed.
      GoogleAuthUtil.demandConsent(false);
      activity.onActivityResult(1, Activity.RESULT_OK, null);
      Phone.settle();
      assertFolderTree();
  }

  @Test
  public void refusedConsentOpensTheAccountPickerWhoseAccountMakesTheFolders() {
      GoogleAuthUtil.demandConsent(true);
      Phone.addAccount("alice@gmail.com");
      activity = Phone.launchApp();
      // The consent intent is expected with request code 1, and no folders exist before consent.
      assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
      assertTrue(server.files.isEmpty());

      ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
      NetworkInfo network = connectivity.getActiveNetworkInfo();
      // With no active network, a cancelled consent is expected to start nothing.
      shadowOf(connectivity).setActiveNetworkInfo(null);
      activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
      assertNull(shadowOf(activity).getNextStartedActivityForResult());

      shadowOf(connectivity).setActiveNetworkInfo(network);
      activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
      // With the network back, a cancel is expected to open the account picker with request code
      // 2.
      assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);

      GoogleAuthUtil.demandConsent(false);
      // "authAccount" is AccountManager.KEY_ACCOUNT_NAME, the extra an account chooser returns.
      activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("authAccount", "alice@gmail.com"));
      Phone.settle();
      assertFolderTree();
  }
}
