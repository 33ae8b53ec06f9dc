/*
 * Keeps a singleton clock offset between the statistics server and the device. checkTime reads the
 * server's Date header on a new thread and stores server time minus local time; getDate adds that
 * offset to the device clock. Until a check succeeds, the offset is 0 and isCalibrated is false.
 */
package com.brilavan.core.common.utils;

import com.brilavan.core.kinetic.common.param.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/** Server time: the device clock corrected by the offset read from the SDK server's Date header. */
public class DNTimeUtils {
    private static final DNTimeUtils instance = new DNTimeUtils();
    public volatile boolean isCalibrated = false;
    private volatile long offset = 0;
    private final AtomicBoolean checking = new AtomicBoolean();

    public static DNTimeUtils getInstance() {
        return instance;
    }

    public Date getDate() {
        return new Date(System.currentTimeMillis() + offset);
    }

    /** Calibrates in the background; one check at a time. */
    public void checkTime() {
        if (!checking.compareAndSet(false, true)) {
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(Utils.getHostUrl("t", "/")).openConnection();
                // getDate() sends the request and returns the Date header in milliseconds, or 0
                // when it is absent, which leaves the offset unchanged.
                long serverTime = connection.getDate();
                connection.disconnect();
                if (serverTime > 0) {
                    // For example, a server 1000 ms ahead gives an offset of 1000, and getDate
                    // then returns device time plus 1000.
                    offset = serverTime - System.currentTimeMillis();
                    isCalibrated = true;
                }
                LogUtil.i("DNTimeUtils", "checkTime offset: " + offset + " calibrated: " + isCalibrated);
            } catch (Exception e) {
                LogUtil.e("DNTimeUtils", "checkTime: " + e);
            } finally {
                // Cleared in finally, so a failed check lets the next call try again.
                checking.set(false);
            }
        }).start();
    }
}
