package com.google.android.gms.common.api;

import android.os.AsyncTask;

import java.util.function.Supplier;

/**
 * Stand-in for Google Play services: a call that runs in the background
 * once a callback is set, and hands its outcome to that callback on the main thread.
 */
public class PendingResult<R> {
  private final Supplier<R> call;

  public PendingResult(Supplier<R> call) {
      this.call = call;
  }

  public void setResultCallback(final ResultCallback<R> callback) {
      new AsyncTask<Void, Void, R>() {
          @Override
          protected R doInBackground(Void... params) {
              return call.get();
          }

          @Override
          protected void onPostExecute(R result) {
              callback.onResult(result);
          }
      }.execute();
  }
}
