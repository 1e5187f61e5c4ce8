/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest: only its nested
 * HttpMethod enum, which HttpUtils.send takes.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    /** Request methods that java.net.HttpURLConnection can send. */
    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE
    }
}
