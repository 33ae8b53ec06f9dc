package com.brilavan.core.kinetic.common.param;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.CoreManager;

import java.util.UUID;

import app.settings.Hosts;

/** The SDK's parameters. */
public class Utils {
    private static final String PREFS = "dn_params";

    /** The statistics "db mode" flag (1 on, 0 off), kept across starts. */
    public static int getDB() {
        return prefs().getInt("db", 0);
    }

    public static void setDB(int db) {
        prefs().edit().putInt("db", db).apply();
    }

    private static android.content.SharedPreferences prefs() {
        return CoreManager.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The app's SDK settings: the manifest's meta-data DN_APPID, DN_APPKEY, DN_PRJID, DN_CHANNEL. */
    private static String meta(String name) {
        Context context = CoreManager.getInstance().getContext();
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String get_appid() {
        return meta("DN_APPID");
    }

    public static String get_appkey() {
        return meta("DN_APPKEY");
    }

    public static String get_prjid() {
        return meta("DN_PRJID");
    }

    public static String getChannel() {
        return meta("DN_CHANNEL");
    }

    public static String get_appname() {
        Context context = CoreManager.getInstance().getContext();
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }

    public static String get_androidid() {
        String id = Settings.Secure.getString(CoreManager.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device's IMEI; empty without READ_PHONE_STATE (or where Android no longer gives it). */
    public static String get_imei() {
        try {
            TelephonyManager tm = (TelephonyManager) CoreManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The SDK's own device id, made once and kept. */
    public static String get_dnid() {
        String id = MMKVUtils.getString("dn_dnid", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            MMKVUtils.putString("dn_dnid", id);
        }
        return id;
    }

    /** The URL of path on the SDK server of the given kind ("p" pay, "t" statistics). */
    public static String getHostUrl(String type, String path) {
        return Hosts.resolve("https://" + type + ".brilavan.example" + path);
    }
}
