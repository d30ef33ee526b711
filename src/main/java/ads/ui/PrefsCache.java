/*
 * Keeps one process-wide SharedPreferences wrapper, created on first request, and reads and writes
 * ints and strings through it. Each access catches any Throwable, logs it and carries on.
 */
package ads.ui;

import ads.ui.util.AppLog;
import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsCache {
    public static volatile PrefsCache instance;
    public final SharedPreferences prefs;

    public PrefsCache(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }

    /**
     * Double-checked locking on a volatile field, so only the first caller's context opens the
     * file.
     */
    public static PrefsCache getInstance(Context context) {
        PrefsCache prefsCache = instance;
        if (prefsCache == null) {
            synchronized (PrefsCache.class) {
                prefsCache = instance;
                if (prefsCache == null) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("mytarget_prefs", 0);
                    instance = new PrefsCache(sharedPreferences);
                    prefsCache = instance;
                }
            }
        }
        return prefsCache;
    }

    /**
     * A missing key returns -1, but a failure returns 0.
     */
    public final int getInt(String key) {
        try {
            return this.prefs.getInt(key, -1);
        } catch (Throwable th) {
            AppLog.error("PrefsCache exception - " + th);
            return 0;
        }
    }

    public final void putInt(String key, int value) {
        try {
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putInt(key, value);
            // commit writes synchronously on the calling thread.
            edit.commit();
        } catch (Throwable th) {
            AppLog.error("PrefsCache exception - " + th);
        }
    }

    public final void putString(String key, String value) {
        try {
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putString(key, value);
            edit.commit();
        } catch (Throwable th) {
            AppLog.error("PrefsCache exception - " + th);
        }
    }

    /**
     * Both a missing key and a failure give an empty string, so callers never get null.
     */
    public final String getString(String key) {
        String str;
        try {
            str = this.prefs.getString(key, null);
        } catch (Throwable th) {
            AppLog.error("PrefsCache exception - " + th);
            str = null;
        }
        return str != null ? str : "";
    }
}
