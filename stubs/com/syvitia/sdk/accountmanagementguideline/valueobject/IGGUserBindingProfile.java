// Stand-in for the game SDK's binding of an account to a platform's account.
package com.syvitia.sdk.accountmanagementguideline.valueobject;

public class IGGUserBindingProfile {

    private final String type;
    private final String displayName;

    public IGGUserBindingProfile(String type, String displayName) {
        this.type = type;
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }
}
