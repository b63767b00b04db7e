package com.elvimex.utils;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.lanbebex.utils.ui.BasicApplication;

public class AccountUtils {

    /**
     * The name of the device's first Google account (its email address), or null when there is none.
     */
    public static String getEmail() {
        Account[] accounts = AccountManager.get(BasicApplication.getContext()).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
