package com.syvitia.android.clashofsultans;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;

/**
 * Reads the bindings of the current session's account.
 */
public class AccountHelper {

    /**
     * The binding to the platform ("facebook", "googleplus"), or null when the account has none.
     */
    public static IGGUserBindingProfile getUserBindingProfile(String platform) {
        for (IGGUserBindingProfile profile : IGGSession.currentSession.getBindingProfiles()) {
            if (profile.getType().equals(platform)) {
                return profile;
            }
        }
        return null;
    }
}
