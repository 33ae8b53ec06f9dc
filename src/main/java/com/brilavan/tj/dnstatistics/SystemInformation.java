/*
 * Singleton that forwards to Utils: the Android ID, and as UMID the SDK id kept in MMKV.
 */
package com.brilavan.tj.dnstatistics;

import com.brilavan.core.kinetic.common.param.Utils;

/** The device ids that every upload carries. */
public class SystemInformation {
    private static final SystemInformation instance = new SystemInformation();

    public static SystemInformation getInstance() {
        return instance;
    }

    public String getAndroidId() {
        // An empty string when the platform returns none.
        return Utils.get_androidid();
    }

    /** The device id of the statistics user: the SDK's own id. */
    public String getUMID() {
        return Utils.get_dnid();
    }
}
