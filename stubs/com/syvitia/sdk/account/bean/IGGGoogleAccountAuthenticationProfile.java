// Stand-in for the game SDK's Google sign-in: a third-party sign-in with its token's type.
package com.syvitia.sdk.account.bean;

public class IGGGoogleAccountAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    public enum IGGGoogleAccountTokenType {
        ACCESS_TOKEN
    }

    private IGGGoogleAccountTokenType tokenType;

    public void setTokenType(IGGGoogleAccountTokenType tokenType) {
        this.tokenType = tokenType;
    }
}
