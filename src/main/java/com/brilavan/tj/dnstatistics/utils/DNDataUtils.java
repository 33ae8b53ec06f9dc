/*
 * Supplies what a statistics upload needs: where to send it (the name first, the address as a
 * fallback, both through Hosts), whether a network is up, how many rows go per batch, and the
 * gzipped body.
 */
package com.brilavan.tj.dnstatistics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import app.settings.Hosts;

public class DNDataUtils {
    private static final DNDataUtils instance = new DNDataUtils();

    public static DNDataUtils getInstance() {
        return instance;
    }

    /** The statistics server by name. */
    public String getBD_URL() {
        return Utils.getHostUrl("t", "/statistics/upload");
    }

    /** The same server by its address, when the name fails. */
    public String getBD_IP_URL() {
        // A fixed address, also passed through Hosts, so the faceplus.server setting redirects
        // both URLs.
        return Hosts.resolve("http://203.0.113.10/statistics/upload");
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager, or no active network, counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isSetBuyChannel() {
        // False until something stores true under this key.
        return MMKVUtils.getBoolean("mmkv_is_set_buychannel", false);
    }

    /** Rows per upload. */
    public int getMount() {
        return 50;
    }

    /** The upload body: the JSON text, gzipped. */
    public byte[] encodeData(String source) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream before toByteArray, and closing writes the
        // gzip trailer; reading earlier would give a truncated stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(source.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
