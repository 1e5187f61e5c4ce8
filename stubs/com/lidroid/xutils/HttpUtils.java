/*
 * Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: sends a request with
 * java.net.HttpURLConnection on a background thread and calls the RequestCallBack on the
 * main thread with the body as a String.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request on a three-thread pool and reads the whole 2xx body as a String in the
 * Content-Type charset, UTF-8 when none is named. It then posts onSuccess or onFailure to the main
 * thread, and a non-2xx status becomes an HttpException carrying the code.
 */
public class HttpUtils {
    private static final int TIMEOUT = 15 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /** 异步请求, no parameters; the callback runs on the main thread. */
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
            final RequestCallBack<T> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request(method, url);
                    mainHandler.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onSuccess(new ResponseInfo<T>((T) body));
                            }
                        }
                    });
                } catch (final HttpException e) {
                    fail(callBack, e);
                } catch (final Exception e) {
                    fail(callBack, new HttpException(e));
                }
            }
        });
    }

    private <T> void fail(final RequestCallBack<T> callBack, final HttpException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFailure(e, e.getMessage());
                }
            }
        });
    }

    private static String request(HttpRequest.HttpMethod method, String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
                // 无参数: an empty body
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(0);
                conn.getOutputStream().close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code, "HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString(charset(conn.getContentType()));
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Charset from the Content-Type header, UTF-8 when it names none. */
    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }
}
