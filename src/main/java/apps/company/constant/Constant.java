/*
 * Holds fixed names used by the call recorder: the Drive folder titles to look up or create, the
 * external storage root path, and the SharedPreferences file and keys that hold the Drive folder
 * ids.
 */
package apps.company.constant;

import android.os.Environment;

import java.io.File;

public class Constant {
      public static final String FILE_DIRECTORY    = "callrecorded_st";
      public static final String FILE_ALLCALLS     = "allcalls";
      public static final String FILE_FAVORITES    = "favorites";
      public static final String PATH_ROOT         = Environment.getExternalStorageDirectory()+File.separator;
      
      public static final String FOLDER_APP         = "softtechcr"; // ---> Sharepreferences
      /**
       * These three keys, stored in the preferences file named by FOLDER_APP, hold the Drive ids
       * of the parent, all-calls and favorites folders.
       */
      public static final String FOLDER_PARENT      = "folder_parent"; 
      public static final String FOLDER_ALLCALL     = "folder_allcalls"; 
      public static final String FOLDER_FAVORITES   = "folder_favorites"; 
}
