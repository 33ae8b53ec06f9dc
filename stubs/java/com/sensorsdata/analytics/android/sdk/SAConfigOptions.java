// Stand-in for the Sensors Analytics SDK's start options (SDK not served): the called members.
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    public final String serverUrl;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * These setters discard their values, unlike the SDK's.
     */
    public SAConfigOptions setFlushBulkSize(int size) {
        return this;
    }

    public SAConfigOptions setFlushInterval(int ms) {
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        return this;
    }
}
