package com.google.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play services' token service: hands out one token
 * per account and scope until it is cleared. It demands consent only after a test's own call to
 * demandConsent(true).
 */
public final class GoogleAuthUtil {
  private static final Map<String, String> tokens = new HashMap<>();
  private static boolean consentDemanded;

  public static synchronized void demandConsent(boolean demand) {
      consentDemanded = demand;
  }

  public static synchronized String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
      if (consentDemanded) {
          throw new UserRecoverableAuthException("NeedPermission",
                  new Intent("apps.company.stubs.CONSENT").putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName));
      }
      // The token is a random string made locally, not one Google issues.
      return tokens.computeIfAbsent(accountName + " " + scope, key -> UUID.randomUUID().toString());
  }

  public static synchronized void clearToken(Context context, String token) {
      tokens.values().remove(token);
  }
}
