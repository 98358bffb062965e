// Stand-in for the game SDK's account service (its server is not rebuilt): keeps the accounts
// and their bindings in memory, checks a platform's token with that platform's sign-in stand-in,
// and answers on the main thread; the bind check needs the device's network.
package com.syvitia.sdk.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IGGLogin {

    public static final String INVALID_TOKEN = "101";
    public static final String NOT_BOUND = "102";
    public static final String ALREADY_BOUND = "103";
    public static final String NO_SESSION = "104";
    public static final String NETWORK_ERROR = "105";

    private static final IGGLogin instance = new IGGLogin();

    public interface IGGCheckAccountBindStateListener {
        void onComplete(IGGException exception, String thirdPartyAccount, boolean hasBound, boolean hasPassword);
    }

    /** Each account's bindings, by IGG id. */
    private final Map<String, List<IGGUserBindingProfile>> accounts = new LinkedHashMap<String, List<IGGUserBindingProfile>>();
    private String guestIGGId;

    public static IGGLogin sharedInstance() {
        return instance;
    }

    public void loginAsGuest(final IGGLoginListener listener) {
        post(new Runnable() {
            public void run() {
                if (guestIGGId == null) {
                    guestIGGId = newAccount();
                }
                login(guestIGGId, IGGLoginType.GUEST, null, listener);
            }
        });
    }

    public void checkThirdPartyAccountHasBind(final IGGThirdPartyAuthorizationProfile profile, final IGGCheckAccountBindStateListener listener) {
        post(new Runnable() {
            public void run() {
                String account = accountOf(profile);
                NetworkInfo network = ((ConnectivityManager) IGGSDK.sharedInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected() || account == null) {
                    listener.onComplete(IGGException.exception(account == null ? INVALID_TOKEN : NETWORK_ERROR), "", false, false);
                } else {
                    listener.onComplete(IGGException.noneException(), account, boundIGGId(profile.getPlatform(), account) != null, false);
                }
            }
        });
    }

    public void createAndLoginWithThirdPartyAuthorization(final IGGThirdPartyAuthorizationProfile profile, final IGGLoginListener listener) {
        post(new Runnable() {
            public void run() {
                String account = accountOf(profile);
                if (account == null || boundIGGId(profile.getPlatform(), account) != null) {
                    listener.onLoginFinished(IGGException.exception(account == null ? INVALID_TOKEN : ALREADY_BOUND), null);
                    return;
                }
                String iggId = newAccount();
                accounts.get(iggId).add(new IGGUserBindingProfile(profile.getPlatform(), account));
                login(iggId, loginType(profile), account, listener);
            }
        });
    }

    public void loginWithThirdPartyAccount(final IGGThirdPartyAuthorizationProfile profile, final IGGLoginListener listener) {
        post(new Runnable() {
            public void run() {
                String account = accountOf(profile);
                String iggId = account == null ? null : boundIGGId(profile.getPlatform(), account);
                if (iggId == null) {
                    listener.onLoginFinished(IGGException.exception(account == null ? INVALID_TOKEN : NOT_BOUND), null);
                } else {
                    login(iggId, loginType(profile), account, listener);
                }
            }
        });
    }

    /** Binds the platform's account to the session's; on success the IGG id answered is "0". */
    void bind(final IGGSession session, final IGGThirdPartyAuthorizationProfile profile, final IGGSession.IGGBindThirdPartyAccountListener listener) {
        post(new Runnable() {
            public void run() {
                String account = accountOf(profile);
                if (!session.isValid() || account == null) {
                    listener.onComplete(IGGException.exception(session.isValid() ? INVALID_TOKEN : NO_SESSION), "", null);
                    return;
                }
                String boundIGGId = boundIGGId(profile.getPlatform(), account);
                if (boundIGGId != null) {
                    listener.onComplete(IGGException.exception(ALREADY_BOUND), boundIGGId, null);
                    return;
                }
                IGGUserBindingProfile bindingProfile = new IGGUserBindingProfile(profile.getPlatform(), account);
                accounts.get(session.getIGGId()).add(bindingProfile);
                listener.onComplete(IGGException.noneException(), "0", bindingProfile);
            }
        });
    }

    private void login(String iggId, IGGLoginType loginType, String account, IGGLoginListener listener) {
        IGGSession.currentSession = new IGGSession(iggId, UUID.randomUUID().toString(), loginType, account, accounts.get(iggId));
        listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
    }

    private String newAccount() {
        String iggId = String.valueOf(1000000 + accounts.size());
        accounts.put(iggId, new ArrayList<IGGUserBindingProfile>());
        return iggId;
    }

    private String boundIGGId(String platform, String account) {
        for (Map.Entry<String, List<IGGUserBindingProfile>> entry : accounts.entrySet()) {
            for (IGGUserBindingProfile binding : entry.getValue()) {
                if (binding.getType().equals(platform) && binding.getDisplayName().equals(account)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /** The platform's account that the token belongs to, as that platform answers; null if none. */
    private static String accountOf(IGGThirdPartyAuthorizationProfile profile) {
        if ("facebook".equals(profile.getPlatform())) {
            return AccessToken.userIdOf(profile.getToken());
        }
        return GoogleAuthUtil.accountOf(profile.getToken());
    }

    private static IGGLoginType loginType(IGGThirdPartyAuthorizationProfile profile) {
        return "facebook".equals(profile.getPlatform()) ? IGGLoginType.FACEBOOK : IGGLoginType.GOOGLE_PLAY;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
