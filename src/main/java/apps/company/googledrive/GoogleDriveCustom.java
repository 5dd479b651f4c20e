/*
 * Connects a Google Play services client with the Plus and Drive APIs and builds an OAuth2 Drive
 * REST service for the signed-in account. It then finds or creates a parent folder and two
 * subfolders on Drive and stores their ids in SharedPreferences. Uploads read a stored folder id,
 * queue the local path, and pass through a chain of Drive Android API callbacks that write the
 * bytes to a new Drive file and rename the local file to mark it saved. The callbacks share the
 * credential, service, file and mFolderDriveId fields and the uploads queue. Authorization and
 * account problems come back through onActivityResult under the request codes below.
 */
package apps.company.googledrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import apps.company.callrecorder.R;
import apps.company.constant.Constant;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi.DriveContentsResult;
import com.google.android.gms.drive.DriveApi.DriveIdResult;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveFolder.DriveFileResult;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.plus.Plus;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleDriveCustom extends Activity implements ConnectionCallbacks, OnConnectionFailedListener {
  private static final String TAG = "OnConnectionFailedListener";
  /**
   * The request codes let onActivityResult tell which screen returned: a connection resolution, a
   * Drive consent screen or the account picker.
   */
  private static final int    REQUEST_CODE_RESOLUTION = 0x0;
  private static final int    REQUEST_AUTHORIZATION   = 0x1;
  private static final int    REQUEST_ACCOUNT_PICKER  = 0x2;
  protected static final int  REQUEST_CODE_CREATOR    = 0x3;
  private GoogleApiClient mGoogleApiClient;
  private GoogleAccountCredential credential;
  private com.google.api.services.drive.Drive service;
  private Activity _activity;
  
  /**
   * Builds the Play services client but does not connect it; in this class connect() is called
   * only after a successful resolution result. The credential asks for full Drive scope and is
   * used by the REST service.
   */
  public GoogleDriveCustom(Activity activity) {
    this._activity  = activity;
    if(credential==null) {
         this.credential = GoogleAccountCredential.usingOAuth2(activity, Arrays.asList(DriveScopes.DRIVE));
    }
    this.mGoogleApiClient = new GoogleApiClient.Builder(this._activity)
                        .addApi(Plus.API)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
   }
  
  /**
   * The root URL can be overridden through the drive.root.url system property; otherwise the
   * library default is used. The application name comes from the application info.
   */
  private com.google.api.services.drive.Drive getDriveService(GoogleAccountCredential credential) {
      return new com.google.api.services.drive.Drive.Builder(
           AndroidHttp.newCompatibleTransport(), 
           new GsonFactory(), 
           credential).setRootUrl(System.getProperty("drive.root.url", com.google.api.services.drive.Drive.DEFAULT_ROOT_URL))
           .setApplicationName(_activity.getApplicationInfo().name).build();
  }
  
  public  GoogleApiClient getGoogleApiClient() {
      return this.mGoogleApiClient;
  }
  /**
   * Drive REST calls block, so the folder lookups run on a background thread. The parent folder is
   * searched with no parent clause, so a matching non-trashed folder anywhere in the account is
   * reused. The two subfolders are searched only inside that parent.
   */
  public void asyncCreateFolder() {
      AsyncTask<Void, Void, Void> create = new AsyncTask<Void, Void, Void>() {
          @Override
          protected Void doInBackground(Void... params) {
              try{
                        com.google.api.services.drive.model.File pFolder = getOrCreateFolder(service, Constant.FILE_DIRECTORY, null);                                                                               
                        if(pFolder!=null && pFolder.size()>0){
                          SharedPreferences preferences = _activity.getSharedPreferences(Constant.FOLDER_APP, Activity.MODE_PRIVATE);
                          Editor edit = preferences.edit();
                          // The parent id is committed before the subfolders are looked up, so it
                          // stays stored even if those later calls fail.
                          edit.putString(Constant.FOLDER_PARENT, pFolder.getId());
                          edit.commit();
                          
                          com.google.api.services.drive.model.File allCallsFolder = getOrCreateFolder(service, Constant.FILE_ALLCALLS, pFolder.getId());
                          com.google.api.services.drive.model.File favFolder  = getOrCreateFolder(service, Constant.FILE_FAVORITES, pFolder.getId());
                         
                          // Each subfolder id is written only when a folder came back. A null
                          // result leaves any id stored earlier under that key unchanged.
                          if(allCallsFolder !=null) { edit.putString(Constant.FOLDER_ALLCALL, allCallsFolder.getId());     edit.commit(); }
                          if(favFolder !=null) {  edit.putString(Constant.FOLDER_FAVORITES, favFolder.getId()); edit.commit(); }
                        }
                   
              } catch (UserRecoverableAuthIOException e) {
                // The consent screen returns under REQUEST_AUTHORIZATION, and onActivityResult
                // reruns this method when the user grants access.
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
           }
          return null;
        }            
      };
      create.execute();
  }
  
  
  /**
   * Returns the first folder with this title that is not in the trash, creating it when none
   * matches, or null when the list or insert call fails. For example, name "allcalls" with parent
   * id "P" gives the query mimeType='application/vnd.google-apps.folder'and trashed=false and
   * title='allcalls' and 'P' in parents.
   */
  public com.google.api.services.drive.model.File getOrCreateFolder(
                 com.google.api.services.drive.Drive googleDrive, 
               final String folderName, 
               final String folderParentId)throws UserRecoverableAuthIOException {
           com.google.api.services.drive.model.File folder = null;
          String folderType = "application/vnd.google-apps.folder";
          String query = ("mimeType='"+folderType+"'and trashed=false and title='"+folderName+"'");
          if(folderParentId!=null) query = query +" and '"+ folderParentId+"' in parents";
          try {
                         com.google.api.services.drive.Drive.Files.List list = googleDrive.files().list().setQ(query);
                        FileList files = list.execute();
                        if(files.getItems().size() == 0){
                            com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                            // With no parent reference the new folder goes to the Drive root,
                            // which matches how the lookup without a parent clause works.
                            if(folderParentId!=null) {
                                ParentReference p = new ParentReference();
                                p.setId( folderParentId );
                                List<ParentReference> parents = new ArrayList<ParentReference>();
                                parents.add(p);
                                body.setParents(parents);
                            }
                           // Folder's name.
                          body.setTitle(folderName);
                          // Folder's MIME type.
                          body.setMimeType(folderType);
                          try {
                                folder = googleDrive.files().insert(body).execute();
                          } catch (IOException e) { e.printStackTrace();
                          }        
                        }else{ // folder already exists
                             // When several folders match, the first one in the order the API
                             // returned is used.
                             folder = files.getItems().get(0);
                        }
          } catch(UserRecoverableAuthIOException e) {
             // The consent screen is started on the wrapped activity and null is returned, so
             // asyncCreateFolder skips storing ids on this pass.
             _activity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
          } catch (IOException e) { e.printStackTrace();
          }
       return folder;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode) {
      case REQUEST_CODE_RESOLUTION:
          // Reconnecting needs both a successful resolution and an active or connecting network.
          if (resultCode == RESULT_OK && hasConnections(_activity)) {
            mGoogleApiClient.connect();
          }
          break;
      case REQUEST_AUTHORIZATION:
          // A granted authorization retries the folders; a refused one re-opens the account picker,
          // but only while a network is up.
          if ( resultCode != RESULT_OK ) {
              if(hasConnections(_activity) ) { // has connect
                 System.err.println("connect again");
                 _activity.startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
              }
          } else { asyncCreateFolder(); }
          break;             
      case REQUEST_ACCOUNT_PICKER:
          // The account name is read from Plus on the connected client, not from the picker's
          // extras; the extras are only checked for presence.
          if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
              AsyncTask<Void, Void, Void> init = new AsyncTask<Void, Void, Void>() {
                   @Override
                    protected Void doInBackground(Void... params) {
                        String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                        credential.setSelectedAccountName(accountName);
                        // The REST service is rebuilt for the newly selected account before any
                        // folder call runs.
                        service = getDriveService(credential);
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // Folder creation runs only if the client is still connected when the
                        // background step ends.
                        if(mGoogleApiClient.isConnected() ) {
                               asyncCreateFolder();
                        }
                    }         
              };
              init.execute();
           }
          break;
     }  
  }
      
  @Override
  public void onConnected(Bundle connectionHint) {
         AsyncTask<Void, Void, Void> init = new AsyncTask<Void, Void, Void>() {
             @Override
             protected Void doInBackground(Void... params) {
                 String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                 credential.setSelectedAccountName(accountName);
                 service = getDriveService(credential);
                 return null;
             }
             @Override
             protected void onPostExecute(Void result) {
                     super.onPostExecute(result);
                     asyncCreateFolder();
             }         
         };
         init.execute();
      }


      @Override
      public void onConnectionSuspended(int cause) {
      }

      @Override
      public void onConnectionFailed(final ConnectionResult result) {
       // Without a resolution, Play services shows its own error dialog. Otherwise the resolution
       // screen opens, and its result arrives under REQUEST_CODE_RESOLUTION.
       if (!result.hasResolution()) {
          GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), _activity,REQUEST_CODE_RESOLUTION).show();
       } else {
         try {
          result.startResolutionForResult(_activity, REQUEST_CODE_RESOLUTION);
         } catch (SendIntentException e) {
         Log.e(TAG, "Exception while starting resolution activity", e );
         }
       }
      }
      
      
      /**
       * typeFile 1 uploads to favorites; any other value uploads to all calls. Needs a folder id
       * saved by asyncCreateFolder. Chain: fetchDriveId, then newDriveContents, then createFile,
       * then fileCallback. All steps share the file field, so uploads are queued and run one at a
       * time; each chain starts the next when it ends.
       */
      public void uploadFile(int typeFile, java.io.File file) {
          String folderKey = Constant.FOLDER_ALLCALL;
          if(typeFile==1) { folderKey = Constant.FOLDER_FAVORITES; }
          
          SharedPreferences preferences = _activity.getSharedPreferences(Constant.FOLDER_APP, Activity.MODE_PRIVATE);
          String idDrive = preferences.getString(folderKey, null);
          // Without a stored folder id, the user sees a message and the file is not queued, so it
          // is never uploaded by this call.
          if(idDrive==null) {
             Toast.makeText(_activity.getBaseContext(), _activity.getString(R.string.link_msg), Toast.LENGTH_LONG).show();              
          }else{
            uploads.add(new String[] { idDrive, file.getAbsolutePath() });
            // A size of 1 means no chain was running. Later entries wait until the running chain
            // calls nextUpload(true).
            if(uploads.size()==1) { nextUpload(false); }
          }
      }

      /**
       * Each entry is {Drive folder resource id, absolute local path}. The head entry is the
       * upload in progress.
       */
      private final List<String[]> uploads = new ArrayList<String[]>();
      /**
       * Passing done=true drops the finished head before the next entry starts. Passing false
       * starts the head without removing anything.
       */
      private void nextUpload(boolean done) {
          if(done) { uploads.remove(0); }
          if(!uploads.isEmpty()) {
            // The callbacks read the current local file from this field, so it must be set before
            // the chain starts.
            this.file = new java.io.File(uploads.get(0)[1]);
            // The stored resource id string is resolved to a DriveId, which the Drive Android API
            // needs to address the folder.
            Drive.DriveApi.fetchDriveId(getGoogleApiClient(), uploads.get(0)[0]).setResultCallback(idCallback);
          }
      }

      /**
       * Holds the local file of the upload in progress. It is set by nextUpload and cleared after
       * a successful upload.
       */
      protected java.io.File file;
      /**
       * Holds the target folder of the head upload, set by idCallback and read by
       * contentsCallback.
       */
      private DriveId mFolderDriveId;
      private final ResultCallback<DriveIdResult> idCallback = new ResultCallback<DriveIdResult>() {
          @Override
          public void onResult(DriveIdResult result) {
              // On failure the chain stops with no message and the next upload starts.
              if (result.getStatus().isSuccess()) {
                  mFolderDriveId = result.getDriveId();
                  Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(contentsCallback);
              } else { nextUpload(true); }
          }
      };

      private final ResultCallback<DriveContentsResult> contentsCallback = new ResultCallback<DriveContentsResult>(){                  
          @Override
          public void onResult(DriveContentsResult result) {
              if (result.getStatus().isSuccess()) {
                final  DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), mFolderDriveId);
                 try {
                         FileInputStream is = new FileInputStream(file);
                         OutputStream outputStream = result.getDriveContents().getOutputStream();
                         // The whole file is read into memory and written in one call. strm2Bytes
                         // closes the input stream.
                         outputStream.write(strm2Bytes(is));
                         String nameFile = file.getName();
                         // The title is rebuilt only for names with exactly five dash-separated
                         // parts. For "123-456-0-0-x.mp3", part 0 (123) is read as epoch
                         // milliseconds and formatted, then "-456" is appended, and the remaining
                         // parts are dropped.
                         String[] split = nameFile.split("-");
                         if(split.length==5) {
                            SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MM-yyyy, hh:mm aa"); 
                            // A non-numeric first part makes Long.valueOf throw; the exception is
                            // swallowed and the full file name is kept as the title.
                            try{ nameFile = format.format(Long.valueOf(split[0]))+"-"+split[1];
                            }catch(Exception e) { }
                          }
                         // Every upload gets the audio/mp3 type and is starred, whatever the
                         // file's real format.
                         MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(nameFile).setMimeType("audio/mp3")
                                           .setStarred(true).build();
                         folder.createFile(getGoogleApiClient(),changeSet, result.getDriveContents()).setResultCallback(fileCallback);
                     } catch (IOException e) { e.printStackTrace();
                         // On a read or write error the new contents are discarded and the queue
                         // moves on, so a failed file is not retried.
                         result.getDriveContents().discard(getGoogleApiClient());
                         Toast.makeText(_activity.getBaseContext(), _activity.getString(R.string.error_store), Toast.LENGTH_SHORT).show();
                         nextUpload(true);
                     }  
              } else { nextUpload(true); }
          }
      };
      
    final private ResultCallback<DriveFileResult> fileCallback = new ResultCallback<DriveFileResult>() {
          @Override
          public void onResult(DriveFileResult result) {
              // On failure the local file keeps its name, and the message is posted to the UI
              // thread because this callback may run elsewhere.
              if ( !result.getStatus().isSuccess()  ) {
                  _activity.runOnUiThread(new Runnable() { @Override public void run() { Toast.makeText(_activity.getBaseContext(), 
                        _activity.getString(R.string.error_store), Toast.LENGTH_SHORT).show(); }  });
              }else{  
                       // The absolute path is split, and the fourth part is set to "1" to mark the
                       // recording as saved. For example, "/sdcard/123-456-0-0-x.mp3" splits into
                       // five parts and becomes "/sdcard/123-456-0-1-x.mp3".
                       String[] split = file.getAbsolutePath().split("-");
                       if(split.length==5) {
                           split[3]="1"; //Saved to Google Drive
                           String newStr = split[0]+"-"+split[1]+"-"+split[2]+"-"+split[3]+"-"+split[4];
                           moveFile(file.getAbsolutePath(), newStr);
                           _activity.runOnUiThread(new Runnable() { @Override public void run() { Toast.makeText(_activity.getBaseContext(), 
                                   _activity.getString(R.string.success_store), Toast.LENGTH_SHORT).show(); }  });
                       }else {
                           _activity.runOnUiThread(new Runnable() { @Override public void run() { Toast.makeText(_activity.getBaseContext(), 
                                  _activity.getString(R.string.error_store), Toast.LENGTH_SHORT).show(); }  });
                       }
                       file = null;
              }                  
              // The queue advances after both success and failure, so one bad upload does not
              // stall the rest.
              nextUpload(true);
          }
     };      
                 
           /**
            * @param is     FileInputStream
            * @return      byte[] FileInputStream to Byte[]
            */
           private byte[] strm2Bytes(FileInputStream is) {
               // Reads the stream in 2048-byte chunks until read returns -1. A null stream gives
               // an empty array. A read error is swallowed and the bytes read so far are returned,
               // and the stream is closed in every case.
               ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
               int cnt;
               byte[] buffer = new byte[2048];
               BufferedInputStream bufIS = null;
               if (is != null) {
                   try {
                          bufIS = new BufferedInputStream(is);
                          while ((cnt = bufIS.read(buffer)) >= 0) {
                                 byteBuffer.write(buffer, 0, cnt);
                            }
                      } catch (Exception e) {
                     } finally {
                            if (bufIS != null) {
                                   try {bufIS.close();
                                      } catch (IOException e) { }
                          }
                     }
               }
               return byteBuffer.toByteArray();
           }

             public boolean hasConnections(Context context) {
               ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
               NetworkInfo ni = cm.getActiveNetworkInfo();
              // With no active network the result is false. A network that is still connecting
              // counts as available.
              if (ni == null) {
                 return false;
              } 
           return ni.isConnectedOrConnecting();
             }

             /**
              * Returns true only when the target name is free and File.renameTo succeeds. An
              * existing target is never overwritten, and the result is false in that case.
              */
             public boolean moveFile(String oldfilename, String newFilename) {
               boolean moved = false;
               File f0 = new File(oldfilename);
               File f1 = new File(newFilename);
                 if(!f1.exists()) {
                     moved = f0.renameTo(f1);
                 }
                 return moved;
              }
  
}
