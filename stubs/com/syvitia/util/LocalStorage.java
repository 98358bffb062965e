// Stand-in for the game SDK's local storage: the SharedPreferences of the given name.
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage {

    private final SharedPreferences preferences;

    public LocalStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void writeString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
