/*
 * Outer class only nests HttpCallback and has no state or methods of its own.
 */
package com.brilavan.core.common.net;

/** The callback of HttpClientManager's asynchronous requests. */
public class HttpClient {
    public interface HttpCallback {
        void onRequestFinish(HttpResponse response);
    }
}
