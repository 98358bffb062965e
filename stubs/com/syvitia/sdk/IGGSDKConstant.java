// Stand-in for the game SDK's constants.
package com.syvitia.sdk;

public class IGGSDKConstant {

    public enum IGGLoginType {
        GUEST, GOOGLE_PLAY, FACEBOOK
    }
}
