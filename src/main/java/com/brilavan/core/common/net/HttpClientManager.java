/*
 * Sends HTTP GET and POST requests through one lazily created OkHttpClient, either blocking and
 * returning an HttpResponse, or queued with the result passed to an HttpClient.HttpCallback on an
 * OkHttp worker thread. GET methods append a parameter map to the URL with buildUrl. POST methods
 * wrap text, JSON, form fields or raw bytes in a RequestBody and pass it to executeSync or
 * executeAsync. Queued requests carry a caller-chosen tag, which is what cancleRequestByTag
 * matches against the client's running and waiting calls.
 */
package com.brilavan.core.common.net;

import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class HttpClientManager {
    private static String TAG = "HttpClientManager";
    /**
     * Code stored in an HttpResponse when no HTTP status arrived; -1 can never clash with a real
     * status code.
     */
    public static int REQUEST_ERROR = -1;
    /**
     * volatile so a thread that skips the lock in getInstance still sees a fully constructed
     * instance.
     */
    private static volatile HttpClientManager instance = null;
    /**
     * Guards the one-time construction in getInstance.
     */
    private static ReentrantLock lock = new ReentrantLock();
    /**
     * Shared by every request; its dispatcher holds the calls that cancleRequestByTag searches.
     */
    private OkHttpClient client;
    private HttpOptions options;

    private HttpClientManager() {
        try {
            // Connect, read and write timeouts come from HttpOptions and are applied in seconds.
            options = new HttpOptions();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Proxy.NO_PROXY makes every connection go direct, ignoring any system proxy settings.
            client = builder.connectTimeout(this.options.connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(this.options.readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(this.options.writeTimeout, TimeUnit.SECONDS).proxy(Proxy.NO_PROXY).build();
        } catch (Exception e) {

        }

    }

    /**
     * Blocks the calling thread until the full body is read, so it must not run on the main
     * thread. If the call throws, the HttpResponse is returned with only the fields set before the
     * exception; no REQUEST_ERROR code is written here.
     */
    private HttpResponse executeSync(String url, RequestBody body) {
        LogUtil.i(TAG, "url: " + url + "RequestBody : " + body.toString());
        Request request = new Request.Builder().url(url).post(body).build();
        HttpResponse result = new HttpResponse();
        try {
            Response response = client.newCall(request).execute();
            result.setCode(response.code());
            result.setMessage(response.message());
            // string() reads the whole body into memory and closes it, which releases the
            // connection.
            result.setBody(response.body().string());
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Static accessor used by the anonymous callbacks for logging.
     */
    static String getTag(){
        return TAG;
    }

    private String buildUrl(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }

        StringBuilder sb = new StringBuilder(url);
        boolean isFirstEntry = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if(isFirstEntry && (!url.contains("?"))){
                isFirstEntry = false;
                sb.append("?");
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }else{
                sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * The tag is set on the request so cancleRequestByTag can find it. With a null callback the
     * request is still sent and its result dropped (the response is closed).
     */
    private void executeAsync(String url, RequestBody body, HttpClient.HttpCallback callback, final String tag) {
        LogUtil.i(TAG, "url: " + url + "RequestBody : " + body.toString());
        try {
            Request request = (new Request.Builder()).url(url).post(body).tag(tag).build();
            // One result object per request, filled by whichever callback OkHttp invokes.
            final HttpResponse result = new HttpResponse();
            Call call = client.newCall(request);
            // enqueue returns at once; onFailure and onResponse later run on OkHttp dispatcher
            // threads, so the callback must switch threads itself before touching views.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.i(HttpClientManager.getTag(), "postDataAsync fail :" + e.toString());
                    if (callback != null) {
                        // Network errors, timeouts and cancellation via cancleRequestByTag all
                        // arrive here as an IOException and are reported with REQUEST_ERROR.
                        result.setCode(HttpClientManager.REQUEST_ERROR);
                        result.setMessage(e.getMessage());
                        callback.onRequestFinish(result);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtil.i(HttpClientManager.getTag(), "postDataAsync success :" + response.toString());
                    if (callback != null) {
                        result.setCode(response.code());
                        result.setMessage(response.message());
                        // The body is read in full on the worker thread before the callback is
                        // invoked; non-2xx statuses also come through here with their real code.
                        result.setBody(response.body().string());
                        callback.onRequestFinish(result);
                    } else {
                        // Nobody reads the body, so it is closed to free the connection.
                        response.close();
                    }

                }
            });

        } catch (Exception e) {
            // Catches errors raised while building or enqueueing the request, such as an
            // unparsable URL, and reports them on the caller's thread before returning.
            if (callback != null) {
                HttpResponse result = new HttpResponse();
                result.setCode(HttpClientManager.REQUEST_ERROR);
                result.setMessage(e.getMessage());
                callback.onRequestFinish(result);
            }
        }
    }

    /**
     * Double-checked locking: the lock is only taken while instance is still null, and the second
     * check stops two threads that both saw null from building two clients.
     */
    public static HttpClientManager getInstance() {
        if (instance == null) {
            lock.lock();
            if (instance == null) {
                instance = new HttpClientManager();
            }
            lock.unlock();
        }
        return instance;
    }

    /**
     * A null or empty tag does nothing. Running and waiting calls are both scanned. Only requests
     * built with tag(tag) can match; the synchronous methods set no tag and are never cancelled
     * here.
     */
    public void cancleRequestByTag(String tag) {
        if(!TextUtils.isEmpty(tag)){
            for (Call call : client.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())){
                    call.cancel();
                    LogUtil.i(TAG, "cancleRequestByTag runningCalls" + tag);
                }
            }
            for (Call call : client.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())){
                    call.cancel();
                    LogUtil.i(TAG, "cancleRequestByTag queuedCalls" + tag);
                }
            }
        }
    }

    /**
     * Same flow as getDataAsync, but the body is delivered as bytes through setBytes. Exceptions
     * while building or enqueueing are only printed and the callback is not called.
     */
    public void getByteDataAsync(String url, Map<String, String> params, HttpClient.HttpCallback callback, final String tag) {
        try {
            final Request request = (new Request.Builder()).url(this.buildUrl(url, params)).tag(tag).get().build();
            final HttpResponse result = new HttpResponse();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync fail :" + e.toString());
                    if(callback != null) {
                        result.setCode(HttpClientManager.REQUEST_ERROR);
                        result.setMessage(e.getMessage());
                        callback.onRequestFinish(result);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync success :" + response.toString());
                    if (callback != null) {
                        result.setCode(response.code());
                        result.setMessage(response.message());
                        // bytes() loads the whole body into memory before the callback runs.
                        result.setBytes(response.body().bytes());
                        callback.onRequestFinish(result);
                    } else {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GET with no query parameters; url is used exactly as given.
     */
    public HttpResponse getByteDataByUrlsync(String url) {
        return this.getByteDatasync(url, null);
    }

    /**
     * Blocking GET whose body is stored as bytes. On an exception the partly filled result is
     * returned.
     */
    public HttpResponse getByteDatasync(String url, Map<String, String> params) {
        Request request = (new Request.Builder()).url(this.buildUrl(url, params)).get().build();
        HttpResponse result = new HttpResponse();
        try {
            Response response = client.newCall(request).execute();
            result.setCode(response.code());
            result.setMessage(response.message());
            result.setBytes(response.body().bytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Queued GET with the query string built by buildUrl and the tag attached for cancellation. As
     * in getByteDataAsync, exceptions thrown before enqueueing are only printed and the callback
     * is not called.
     */
    public void getDataAsync(String url, Map<String, String> params, HttpClient.HttpCallback callback, final String tag) {
        try {
            final Request request = (new Request.Builder()).url(this.buildUrl(url, params)).tag(tag).get().build();
            final HttpResponse result = new HttpResponse();
            Call call = this.client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync fail :" + e.toString());
                    if(callback != null){
                        result.setCode(HttpClientManager.REQUEST_ERROR);
                        result.setMessage(e.getMessage());
                        callback.onRequestFinish(result);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync success :" + response.toString());
                    if(callback != null){
                        result.setCode(response.code());
                        result.setMessage(response.message());
                        result.setBody(response.body().string());
                        callback.onRequestFinish(result);
                    } else {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GET with no query parameters; url is used exactly as given.
     */
    public HttpResponse getDataByUrlsync(String url) {
        return this.getDatasync(url, null);
    }

    /**
     * Blocking GET that stores the body as a string. On an exception the partly filled result is
     * returned.
     */
    public HttpResponse getDatasync(String url, Map<String, String> params) {
        Request request = (new Request.Builder()).url(this.buildUrl(url, params)).get().build();
        HttpResponse result = new HttpResponse();
        try {
            Response response = this.client.newCall(request).execute();
            result.setCode(response.code());
            result.setMessage(response.message());
            result.setBody(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends data as a UTF-8 text/plain body through executeAsync.
     */
    public void postDataAsync(String url, String data, HttpClient.HttpCallback callback, final String tag) {
        this.executeAsync(url, RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), data), callback, tag);
    }

    public HttpResponse postDataSync(String url, String data) {
        return this.executeSync(url, RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), data));
    }

    /**
     * Sends a form-encoded body. A null map is treated as empty. Entries whose key or value is
     * null or empty are dropped, so {a="1", b=""} sends only a=1.
     */
    public HttpResponse postDataSync(String url, Map<String, String> params) {
        Map<String, String> map = params == null ? new HashMap() : params;
        FormBody.Builder builder = new FormBody.Builder();
        String key;
        String value;
        for (Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            key = entry.getKey();
            value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                builder.add(key, value);
            }
        }
        return this.executeSync(url, builder.build());
    }

    /**
     * Sends the bytes unchanged as application/octet-stream.
     */
    public HttpResponse postDataSync(String url, byte[] data) {
        return this.executeSync(url, RequestBody.create(MediaType.parse("application/octet-stream"), data));
    }

    /**
     * Sends data as a UTF-8 JSON body; the string is not checked to be valid JSON.
     */
    public void postJsonDataAsync(String url, String data, HttpClient.HttpCallback callback, final String tag) {
        this.executeAsync(url, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data), callback, tag);
    }

    public HttpResponse postJsonDataSync(String url, String data) {
        return this.executeSync(url, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data));
    }
}
