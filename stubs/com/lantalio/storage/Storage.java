// Stand-in for the host app's key-value storage (com.lantalio.storage, the maker's): one SharedPreferences file per owner.
package com.lantalio.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {

    private final SharedPreferences preferences;

    private Storage(Context context, String owner) {
        preferences = context.getSharedPreferences("storage_" + owner, Context.MODE_PRIVATE);
    }

    public static Storage newStorage(Context context) {
        return newStorage(context, context.getPackageName());
    }

    public static Storage newStorage(Context context, String owner) {
        return new Storage(context, owner);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Returns whether the value was written.
     */
    public boolean putString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    /**
     * Returns whether a stored value was removed; a key that is not there removes nothing.
     */
    public boolean remove(String key) {
        return preferences.contains(key) && preferences.edit().remove(key).commit();
    }
}
