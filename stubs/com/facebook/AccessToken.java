// Stand-in for Facebook's sign-in token (Facebook's servers are not rebuilt): a token issued to
// the account picked on the login screen.
package com.facebook;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccessToken {

    private static AccessToken currentAccessToken;
    /** Every token issued, as Facebook's server knows them. */
    private static final Map<String, AccessToken> issued = new HashMap<String, AccessToken>();

    private final String token = UUID.randomUUID().toString();
    private final String userId;
    final String name;

    public AccessToken(String userId, String name) {
        this.userId = userId;
        this.name = name;
        synchronized (issued) {
            issued.put(token, this);
        }
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /** Facebook's answer to a game server that checks a token: its user, or null. */
    public static String userIdOf(String token) {
        synchronized (issued) {
            AccessToken accessToken = issued.get(token);
            return accessToken == null ? null : accessToken.userId;
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return false;
    }
}
