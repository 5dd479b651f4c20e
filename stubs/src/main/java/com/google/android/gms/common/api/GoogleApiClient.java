package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' client: connect() signs in with the
 * phone's first Google account, or fails with SIGN_IN_REQUIRED and an account chooser to resolve it.
 */
public class GoogleApiClient {
  private static final String ACCOUNT_TYPE = "com.google";
  private final Builder builder;
  private String accountName;

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder {
    private final Context context;
    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;

    public Builder(Context context) {
        this.context = context;
    }

    /**
     * The API is ignored, as addScope ignores its scope, whereas Play services connects to what is
     * added.
     */
    public Builder addApi(Api api) {
        return this;
    }

    public Builder addScope(Scope scope) {
        return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
        this.failedListener = listener;
        return this;
    }

    public GoogleApiClient build() {
        return new GoogleApiClient(this);
    }
  }

  private GoogleApiClient(Builder builder) {
      this.builder = builder;
  }

  /**
   * Reports its outcome at once on the caller's thread, whereas Play services connects in the
   * background and calls back later.
   */
  public void connect() {
      Account[] accounts = AccountManager.get(builder.context).getAccountsByType(ACCOUNT_TYPE);
      if (accounts.length > 0) {
          accountName = accounts[0].name;
          builder.callbacks.onConnected(null);
      } else {
          PendingIntent chooser = PendingIntent.getActivity(builder.context, 0, AccountPicker.newChooseAccountIntent(null, null,
                  new String[] {ACCOUNT_TYPE}, false, null, null, null, null), PendingIntent.FLAG_IMMUTABLE);
          builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
      }
  }

  public boolean isConnected() {
      return accountName != null;
  }

  public Context getContext() {
      return builder.context;
  }

  public String getAccountName() {
      return accountName;
  }
}
