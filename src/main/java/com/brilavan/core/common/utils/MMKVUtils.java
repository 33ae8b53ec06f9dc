/*
 * Static get and put helpers over MMKV's default instance. Every call goes through kv(), which
 * first initializes MMKV from CoreManager's context when MMKV has no root directory yet.
 */
package com.brilavan.core.common.utils;

import android.text.TextUtils;

import com.brilavan.core.kinetic.api.CoreManager;
import com.tencent.mmkv.MMKV;

/** The SDK's values kept across starts, in MMKV's default store. */
public class MMKVUtils {
    private static MMKV kv() {
        // the SDK may store before the app's kv library has set MMKV up
        if (TextUtils.isEmpty(MMKV.getRootDir())) {
            // Needs CoreManager to hold a context already, which DNSDK's application hooks set;
            // before that, getContext returns null.
            MMKV.initialize(CoreManager.getInstance().getContext());
        }
        return MMKV.defaultMMKV();
    }

    public static String getString(String key, String defaultValue) {
        // defaultValue is returned when the key is absent.
        return kv().decodeString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        kv().encode(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return kv().decodeBool(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        kv().encode(key, value);
    }

    public static void putInt(String key, int value) {
        kv().encode(key, value);
    }
}
