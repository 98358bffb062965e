// Stand-in for Google's sign-in tokens (Google's servers are not rebuilt): issues a token to a
// Google account on the device, and caches it until it is invalidated.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleAuthUtil {

    private static final Map<String, String> cachedTokens = new HashMap<String, String>();
    /** Every token issued, with its account, as Google's server knows them. */
    private static final Map<String, String> issued = new HashMap<String, String>();

    public static synchronized String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType("com.google")).contains(new Account(accountName, "com.google"))) {
            throw new GoogleAuthException("no such account on the device: " + accountName);
        }
        String token = cachedTokens.get(accountName);
        if (token == null) {
            token = UUID.randomUUID().toString();
            cachedTokens.put(accountName, token);
            issued.put(token, accountName);
        }
        return token;
    }

    public static synchronized void invalidateToken(Context context, String token) {
        cachedTokens.values().remove(token);
    }

    /** Google's answer to a game server that checks a token: its account, or null. */
    public static synchronized String accountOf(String token) {
        return issued.get(token);
    }
}
