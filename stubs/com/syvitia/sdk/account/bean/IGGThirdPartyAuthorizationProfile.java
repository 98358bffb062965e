// Stand-in for the game SDK's third-party sign-in: a platform and its token.
package com.syvitia.sdk.account.bean;

public class IGGThirdPartyAuthorizationProfile {

    private String platform;
    private String token;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
