package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play services' Plus API: the signed-in account. */
public final class Plus {
  public static final Api API = new Api();
  public static final Plus AccountApi = new Plus();

  public String getAccountName(GoogleApiClient client) {
      return client.getAccountName();
  }
}
