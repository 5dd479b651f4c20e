package apps.company.callrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import apps.company.constant.Constant;
import apps.company.googledrive.GoogleDriveCustom;

import com.google.api.client.googleapis.services.AbstractGoogleClient;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's part of the start command (Robolectric stands in for the phone); not a test. Starts the
 * stand-in Drive server, puts the Google account named first on the phone, launches MainActivity and
 * runs its background work to the end; then uploads each recording named after it, as the recordings
 * screen would: to favorites when its folder is named so, else to all calls.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
  private static PausedExecutorService background;
  private static final Logger clientLog = Logger.getLogger(AbstractGoogleClient.class.getName());

  public static void main(String[] args) {
      if (args.length == 0) {
          System.err.println("usage: mvn -q exec:exec -Dphone=\"account@gmail.com [recording ...]\"");
          System.exit(2);
      }
      clientLog.setLevel(Level.SEVERE); // leaves out its warning that the app sets no application name
      System.setProperty("phone.args", String.join("\n", args));
      Result result = JUnitCore.runClasses(Phone.class);
      result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
      System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** Starts the stand-in Drive server, points drive.root.url at it and holds background work for settle(). */
  public static DriveServer start() throws IOException {
      background = new PausedExecutorService();
      // AsyncTask work waits here until settle() runs it, whereas a phone runs it on its own
      // threads at once.
      ShadowPausedAsyncTask.overrideExecutor(background);
      DriveServer server = new DriveServer(0);
      System.setProperty("drive.root.url", server.url());
      return server;
  }

  /** Runs the held background work and the main thread until neither has anything left. */
  public static void settle() {
      do {
          background.runAll();
          shadowOf(Looper.getMainLooper()).idle();
      } while (background.hasQueuedTasks());
  }

  public static void addAccount(String name) {
      shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
  }

  /** Launches MainActivity as the phone would, and runs what it starts to the end. */
  public static MainActivity launchApp() {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      settle();
      return activity;
  }

  @Test
  public void launch() throws IOException {
      String[] args = System.getProperty("phone.args").split("\n");
      start();
      addAccount(args[0]);
      MainActivity activity = launchApp();
      GoogleDriveCustom drive = new GoogleDriveCustom(activity);
      drive.getGoogleApiClient().connect();
      settle();
      for (String path : Arrays.copyOfRange(args, 1, args.length)) {
          File recording = new File(path).getAbsoluteFile();
          ShadowToast.reset();
          drive.uploadFile(recording.getParentFile().getName().equals(Constant.FILE_FAVORITES) ? 1 : 0, recording);
          settle();
          System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
          System.out.println("Recordings in " + recording.getParent() + ": " + Arrays.toString(recording.getParentFile().list()));
      }
  }
}
