package com.brilavan.core.common.net;

import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;

import ee.a0_2;
import ee.c0_2;
import ee.d0_2;
import ee.e0_2;
import ee.e_2;
import ee.f_2;
import ee.t_2;
import ee.y_2;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One shared client serves every request, so its timeouts and proxy setting apply to all calls
 * alike.
 */
public class HttpClientManager {
    private static String TAG = "HttpClientManager";
    /**
     * Set only by the async failure callbacks. Sync methods never set it and return whatever
     * fields were filled before an exception.
     */
    public static int REQUEST_ERROR = -1;
    private static HttpClientManager instance = null;
    private static ReentrantLock lock = new ReentrantLock();
    private a0_2 client;
    private HttpOptions options;

    private HttpClientManager() {
        try {
            options = new HttpOptions();
            a0_2.a_2 builder = new a0_2.a_2();
            // Timeouts come from HttpOptions and are taken as seconds. Proxy.NO_PROXY makes
            // requests connect directly, ignoring any system proxy.
            client = builder.f(this.options.connectTimeout, TimeUnit.SECONDS)
                    .P(this.options.readTimeout, TimeUnit.SECONDS)
                    .S(this.options.writeTimeout, TimeUnit.SECONDS).N(Proxy.NO_PROXY).c();
        } catch (Exception e) {

        }

    }

    /**
     * Blocks the calling thread until the response has been read. Exceptions are logged, not
     * thrown, so callers must check the returned code.
     */
    private HttpResponse executeSync(String url, d0_2 body) {
        LogUtil.i(TAG, "url: " + url + "RequestBody : " + body.toString());
        c0_2 request = new c0_2.a_2().l(url).g(body).a();
        HttpResponse result = new HttpResponse();
        try {
            e0_2 response = client.a(request).V();
            result.setCode(response.p());
            result.setMessage(response.h0());
            result.setBody(response.a().string());
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
        }
        return result;
    }

    static String getTag(){
        return TAG;
    }

    /**
     * Appends params without URL encoding, in map iteration order. Example: "h/p" with a=1 then
     * b=2 gives "h/p?a=1&b=2". If url already holds "?", every pair starts with "&". Null params
     * or an empty map return url unchanged.
     */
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
     * request is still sent and its result dropped.
     */
    private void executeAsync(String url, d0_2 body, HttpClient.HttpCallback callback, final String tag) {
        LogUtil.i(TAG, "url: " + url + "RequestBody : " + body.toString());
        try {
            c0_2 request = (new c0_2.a_2()).l(url).g(body).j(tag).a();
            final HttpResponse result = new HttpResponse();
            e_2 call = client.a(request);
            call.n0(new f_2() {
                @Override
                public void a(e_2 call, IOException e) {
                    LogUtil.i(HttpClientManager.getTag(), "postDataAsync fail :" + e.toString());
                    if (callback != null) {
                        // A failure reports REQUEST_ERROR with the exception message; no body is
                        // set.
                        result.setCode(HttpClientManager.REQUEST_ERROR);
                        result.setMessage(e.getMessage());
                        callback.onRequestFinish(result);
                    }
                }

                @Override
                public void b(e_2 call, e0_2 response) throws IOException {
                    LogUtil.i(HttpClientManager.getTag(), "postDataAsync success :" + response.toString());
                    if (callback != null) {
                        result.setCode(response.p());
                        result.setMessage(response.h0());
                        result.setBody(response.a().string());
                        callback.onRequestFinish(result);
                    }

                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Created lazily. The second null check under the lock keeps two threads from both
     * constructing an instance.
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
     * A null or empty tag cancels nothing. Running calls are scanned before queued ones, and every
     * call whose request tag equals the given tag is cancelled.
     */
    public void cancleRequestByTag(String tag) {
        if(!TextUtils.isEmpty(tag)){
            for (e_2 call : client.o().j()) {
                if (tag.equals(call.T().j())){
                    call.cancel();
                    LogUtil.i(TAG, "cancleRequestByTag runningCalls" + tag);
                }
            }
            for (e_2 call : client.o().i()) {
                if (tag.equals(call.T().j())){
                    call.cancel();
                    LogUtil.i(TAG, "cancleRequestByTag queuedCalls" + tag);
                }
            }
        }
    }

    /**
     * Same flow as getDataAsync, but the body is delivered as bytes via setBytes instead of as a
     * string.
     */
    public void getByteDataAsync(String url, Map<String, String> params, HttpClient.HttpCallback callback, final String tag) {
        try {
            final c0_2 request = (new c0_2.a_2()).l(this.buildUrl(url, params)).j(tag).b().a();
            final HttpResponse result = new HttpResponse();
            e_2 call = client.a(request);
            call.n0(new f_2() {
                @Override
                public void a(e_2 call, IOException e) {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync fail :" + e.toString());
                    if(callback != null) {
                        result.setCode(HttpClientManager.REQUEST_ERROR);
                        result.setMessage(e.getMessage());
                        callback.onRequestFinish(result);
                    }
                }

                @Override
                public void b(e_2 call, e0_2 response) throws IOException {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync success :" + response.toString());
                    if (callback != null) {
                        result.setCode(response.p());
                        result.setMessage(response.h0());
                        result.setBytes(response.a().bytes());
                        callback.onRequestFinish(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes null params, so url is requested exactly as given.
     */
    public HttpResponse getByteDataByUrlsync(String url) {
        return this.getByteDatasync(url, null);
    }

    /**
     * Blocks until the whole body is read as bytes. Exceptions are printed, and a partly filled
     * response is returned.
     */
    public HttpResponse getByteDatasync(String url, Map<String, String> params) {
        c0_2 request = (new c0_2.a_2()).l(this.buildUrl(url, params)).b().a();
        HttpResponse result = new HttpResponse();
        try {
            e0_2 response = client.a(request).V();
            result.setCode(response.p());
            result.setMessage(response.h0());
            result.setBytes(response.a().bytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void getDataAsync(String url, Map<String, String> params, HttpClient.HttpCallback callback, final String tag) {
        try {
            final c0_2 request = (new c0_2.a_2()).l(this.buildUrl(url, params)).j(tag).b().a();
            final HttpResponse result = new HttpResponse();
            e_2 call = this.client.a(request);
            call.n0(new f_2() {
                @Override
                public void a(e_2 call, IOException e) {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync fail :" + e.toString());
                    if(callback != null){
                        result.setCode(HttpClientManager.REQUEST_ERROR);
                        result.setMessage(e.getMessage());
                        callback.onRequestFinish(result);
                    }
                }

                @Override
                public void b(e_2 call, e0_2 response) throws IOException {
                    LogUtil.i(HttpClientManager.getTag(), "getDataAsync success :" + response.toString());
                    if(callback != null){
                        result.setCode(response.p());
                        result.setMessage(response.h0());
                        result.setBody(response.a().string());
                        callback.onRequestFinish(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HttpResponse getDataByUrlsync(String url) {
        return this.getDatasync(url, null);
    }

    public HttpResponse getDatasync(String url, Map<String, String> params) {
        c0_2 request = (new c0_2.a_2()).l(this.buildUrl(url, params)).b().a();
        HttpResponse result = new HttpResponse();
        try {
            e0_2 response = this.client.a(request).V();
            result.setCode(response.p());
            result.setMessage(response.h0());
            result.setBody(response.a().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void postDataAsync(String url, String data, HttpClient.HttpCallback callback, final String tag) {
        this.executeAsync(url, d0_2.c(y_2.g("text/plain; charset=utf-8"), data), callback, tag);
    }

    public HttpResponse postDataSync(String url, String data) {
        return this.executeSync(url, d0_2.c(y_2.g("text/plain; charset=utf-8"), data));
    }

    public HttpResponse postDataSync(String url, Map<String, String> params) {
        // A null map sends an empty body. Pairs with a null or empty key or value are dropped
        // without notice.
        Map<String, String> map = params == null ? new HashMap() : params;
        t_2.a_2 builder = new t_2.a_2();
        String key;
        String value;
        for (Iterator iterator = ((Map) map).entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = (Map.Entry) iterator.next();
            key = (String) entry.getKey();
            value = (String) entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                builder.a(key, value);
            }
        }
        return this.executeSync(url, builder.c());
    }

    public HttpResponse postDataSync(String url, byte[] data) {
        // Raw bytes go out as application/octet-stream. The string overloads send UTF-8 text/plain
        // or JSON instead.
        return this.executeSync(url, d0_2.e(y_2.g("application/octet-stream"), data));
    }

    public void postJsonDataAsync(String url, String data, HttpClient.HttpCallback callback, final String tag) {
        this.executeAsync(url, d0_2.c(y_2.g("application/json; charset=utf-8"), data), callback, tag);
    }

    public HttpResponse postJsonDataSync(String url, String data) {
        return this.executeSync(url, d0_2.c(y_2.g("application/json; charset=utf-8"), data));
    }
}
