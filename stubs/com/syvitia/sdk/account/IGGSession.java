// Stand-in for the game SDK's session: the account logged in, which is not valid until a login.
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IGGSession {

    public static IGGSession currentSession = new IGGSession("", "", null, null, new ArrayList<IGGUserBindingProfile>());

    public interface IGGBindThirdPartyAccountListener {
        void onComplete(IGGException exception, String iggId, IGGUserBindingProfile bindingProfile);
    }

    private final String iggId;
    private final String accesskey;
    private final IGGLoginType loginType;
    private final String thirdPlatformId;
    private final List<IGGUserBindingProfile> bindingProfiles;
    private final Map<String, String> extra = new HashMap<String, String>();

    IGGSession(String iggId, String accesskey, IGGLoginType loginType, String thirdPlatformId, List<IGGUserBindingProfile> bindingProfiles) {
        this.iggId = iggId;
        this.accesskey = accesskey;
        this.loginType = loginType;
        this.thirdPlatformId = thirdPlatformId;
        this.bindingProfiles = bindingProfiles;
        if (loginType == IGGLoginType.GOOGLE_PLAY) {
            extra.put("email", thirdPlatformId);
        }
    }

    public boolean isValid() {
        return !accesskey.isEmpty();
    }

    public String getIGGId() {
        return iggId;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public IGGLoginType getLoginType() {
        return loginType;
    }

    public String getThirdPlatformId() {
        return thirdPlatformId;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    /** The bindings of the session's account, one per platform. */
    public List<IGGUserBindingProfile> getBindingProfiles() {
        return bindingProfiles;
    }

    public void bindToThirdPartyAccount(IGGThirdPartyAuthorizationProfile profile, IGGBindThirdPartyAccountListener listener) {
        IGGLogin.sharedInstance().bind(this, profile, listener);
    }
}
