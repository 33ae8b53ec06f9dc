/*
 * Singleton that posts raw bytes with OkHttp and returns the response to the caller.
 */
package com.brilavan.tj.dnstatistics.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The statistics module's own client, for the fallback address. */
public class DNOKHttpUtils {
    private static final DNOKHttpUtils instance = new DNOKHttpUtils();
    /**
     * Only the connect timeout is set; read and write keep OkHttp's defaults.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();

    public static DNOKHttpUtils getInstance() {
        return instance;
    }

    public Response post(String url, byte[] data) throws IOException {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), data)).build();
        // Synchronous, so it blocks the calling thread, and the caller must close the returned
        // Response.
        return client.newCall(request).execute();
    }
}
