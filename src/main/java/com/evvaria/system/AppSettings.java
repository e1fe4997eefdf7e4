/*
 * Singleton over the default SharedPreferences that keeps the signed-in user in memory and stores
 * it as JSON under one key. The instance is built lazily from AppContext's application, so
 * AppContext must already be initialised. The saved user is restored once, at construction.
 * setUser writes or removes the stored JSON, while getUser returns only the in-memory copy.
 */
package com.evvaria.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evvaria.domain.User;
import com.evvaria.utils.Log;

public final class AppSettings {

    private static final String KEY_USER = "KEY_0";

    private static AppSettings sInstance;

    private final SharedPreferences mSettings;

    /**
     * Read from storage only at construction; changes made to the preferences outside setUser are
     * not seen.
     */
    private User mUser;

    private AppSettings(@NonNull Context context) {
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored JSON that fails to parse is logged and leaves the user null, instead of failing
        // construction.
        try {
            onRestore();
        } catch (Exception e) {
            Log.LOG.toLog(e);
        }
    }

    @NonNull
    public static synchronized AppSettings getInstance() {
        if (sInstance == null) {
            sInstance = new AppSettings(AppContext.getApplicationContext());
        }
        return sInstance;
    }

    private void onRestore() throws Exception {
        final String userJson = getString(KEY_USER);
        if (!TextUtils.isEmpty(userJson)) {
            mUser = AppContext.getGson().fromJson(userJson, User.class);
        }
    }

    /**
     * Passing null removes the key. apply writes to disk asynchronously, but the in-memory user
     * changes at once.
     */
    public void setUser(@Nullable final User user) {
        mUser = user;
        if (mUser == null) {
            remove(KEY_USER);
        } else {
            put(KEY_USER, AppContext.getGson().toJson(mUser));
        }
    }

    @Nullable
    public User getUser() {
        return mUser;
    }

    private void put(final String key, final String value) {
        mSettings.edit().putString(key, value).apply();
    }

    /**
     * A null element or JSON null writes nothing, so any earlier value under the key stays.
     */
    private void put(@NonNull final String key, @Nullable final JsonElement je) {
        if (je != null && !je.isJsonNull()) {
            put(key, je.toString());
        }
    }

    private void remove(@NonNull final String key) {
        mSettings.edit().remove(key).apply();
    }

    private String getString(@NonNull String key) {
        return getString(key, null);
    }

    private String getString(@NonNull String key, @Nullable String defaultValue) {
        return mSettings.getString(key, defaultValue);
    }

}
