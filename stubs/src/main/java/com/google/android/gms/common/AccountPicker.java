package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/** Stand-in for Google Play services: the phone's own account chooser. */
public final class AccountPicker {
  public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
          String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
          String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
      // Returns the platform AccountManager chooser intent, not Play services' own account picker.
      return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts, allowableAccountTypes,
              alwaysPromptForAccount, descriptionOverrideText, addAccountAuthTokenType, addAccountRequiredFeatures,
              addAccountOptions);
  }
}
