/*
 * Returns the absolute path of the traceroute executable in the app's files directory. It copies
 * the file out of the assets only when no file by that name exists yet. The method is
 * synchronized, so two callers cannot copy at once.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the traceroute executable out of the app's assets into the files dir on first use.
 */
public class IGGTracerouteInstaller {

    private static final String NAME = "traceroute";

    public static synchronized String getTraceroutePath(Context context) throws IOException {
        File file = new File(context.getFilesDir(), NAME);
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(NAME);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int count;
                // Copying in 4096-byte chunks, only the bytes actually read are written each time.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // The copied file has to be marked executable before it can be started as a process.
            file.setExecutable(true);
        }
        return file.getAbsolutePath();
    }
}
