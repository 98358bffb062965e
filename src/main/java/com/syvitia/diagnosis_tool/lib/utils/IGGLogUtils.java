/*
 * Writes info-level lines to the Android log, under the "IGGDiagnosis" tag when no tag is given.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import android.util.Log;

public class IGGLogUtils {

    private static final String TAG = "IGGDiagnosis";

    public static void printInfo(String msg) {
        printInfo(TAG, msg);
    }

    public static void printInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
