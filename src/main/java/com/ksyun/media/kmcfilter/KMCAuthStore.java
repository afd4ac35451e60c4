/*
 * Persists one AuthInfo in a private SharedPreferences file and reads it back. save writes every
 * field, including the timestamp that AuthInfo's expiry checks measure from. load rebuilds the
 * object, or returns null when nothing was ever saved.
 */
package com.ksyun.media.kmcfilter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 鉴权结果的本地缓存
 */
public class KMCAuthStore {
    private static final String FILE = "kmc_auth_info";

    private final SharedPreferences preferences;

    public KMCAuthStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public void save(AuthInfo info) {
        // commit writes synchronously on the calling thread, so a load straight after sees the new
        // values.
        preferences.edit()
                .putString("appId", info.appId)
                .putString("appKey", info.appKey)
                .putString("module", info.module)
                .putString("licenseString", info.licenseString)
                .putInt("interval", info.interval)
                .putInt("timeout", info.timeout)
                .putLong("timestamp", info.timestamp)
                .commit();
    }

    /**
     * @return 缓存的鉴权信息，没有时返回null
     */
    public AuthInfo load() {
        // save always writes the timestamp, so its presence marks a stored record.
        if (!preferences.contains("timestamp")) {
            return null;
        }
        AuthInfo info = new AuthInfo(preferences.getString("appId", null), preferences.getString("appKey", null),
                preferences.getString("module", null), preferences.getString("licenseString", null),
                preferences.getInt("interval", 0), preferences.getInt("timeout", 0));
        // The timestamp is not a constructor argument, so it is restored after construction.
        info.timestamp = preferences.getLong("timestamp", 0);
        return info;
    }
}
