/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.syvitia.android.clashofsultans;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.syvitia.android.clashofsultans.permission.C2D_MESSAGE";
    }
}
