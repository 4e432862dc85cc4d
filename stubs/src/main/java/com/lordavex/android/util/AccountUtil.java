// Replacement of the maker's utility library (not served): reads the device owner's e-mail from the accounts.
package com.lordavex.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * Utilities relative to the device accounts.
 */
public class AccountUtil {
    /**
     * Return the first device account name that is an e-mail address.
     *
     * @param context Context
     * @return E-mail address, or null if no account has one
     */
    public static String getDefaultEmail(Context context) {
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }
}
