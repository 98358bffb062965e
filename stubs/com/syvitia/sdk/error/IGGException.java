// Stand-in for the game SDK's error: "0" when none occurred, else a numeric code.
package com.syvitia.sdk.error;

public class IGGException {

    private static final String NONE = "0";

    private final String code;

    private IGGException(String code) {
        this.code = code;
    }

    public static IGGException noneException() {
        return new IGGException(NONE);
    }

    public static IGGException exception(String code) {
        return new IGGException(code);
    }

    public boolean isOccurred() {
        return !isNone();
    }

    public boolean isNone() {
        return NONE.equals(code);
    }

    public String getCode() {
        return code;
    }

    /** The stand-in's errors have no underlying cause. */
    public IGGException getUnderlyingException() {
        return null;
    }
}
