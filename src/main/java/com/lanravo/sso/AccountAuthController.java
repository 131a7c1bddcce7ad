/*
 * Wraps the system AccountManager for accounts of type "com.lanravo" in a process-wide singleton
 * that lists them, reads a stored credential, and adds or updates an account. An account is
 * identified by name plus this type, so the same name always refers to the same stored account.
 */
package com.lanravo.sso;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lanravo.sso.LanravoAccount.LanravoAccount;

import java.util.ArrayList;

/**
 * The Lanravo accounts kept in the device's account store, so every Lanravo game on the device
 * can sign the player in.
 */
public class AccountAuthController {
    public static final String ACCOUNT_TYPE = "com.lanravo";

    private static AccountAuthController sInstance;

    private final AccountManager mAccountManager;

    private AccountAuthController(Context context) {
        // The application context is stored, so the singleton does not hold on to an activity.
        mAccountManager = AccountManager.get(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls still build only one instance; later calls
     * ignore their context.
     */
    public static synchronized AccountAuthController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountAuthController(context);
        }
        return sInstance;
    }

    public int getAccountCount() {
        // Counts the accounts without building LanravoAccount objects.
        return mAccountManager.getAccountsByType(ACCOUNT_TYPE).length;
    }

    public ArrayList<LanravoAccount> getLanravoAccounts() {
        ArrayList<LanravoAccount> accounts = new ArrayList<>();
        for (Account account : mAccountManager.getAccountsByType(ACCOUNT_TYPE)) {
            accounts.add(new LanravoAccount(account.name));
        }
        return accounts;
    }

    public String getUserCredential(String name) {
        // A new Account with the same name and type addresses the stored one.
        return mAccountManager.getPassword(new Account(name, ACCOUNT_TYPE));
    }

    /**
     * Keeps the account, or updates the credential of one already kept.
     */
    public void addAccount(String name, String password) {
        Account account = new Account(name, ACCOUNT_TYPE);
        // addAccountExplicitly returns false when the account can't be added, for example when one
        // with that name already exists; the password is then set on it. Adding the same name
        // twice therefore updates the credential.
        if (!mAccountManager.addAccountExplicitly(account, password, null)) {
            mAccountManager.setPassword(account, password);
        }
    }
}
