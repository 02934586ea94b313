/*
 * Wraps one shared OkHttp client for GET requests whose results come back through
 * OnRequestNetWorkListener.
 */
package com.galtevik.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyOkhttpUtils {
    /**
     * One client serves every call, so all requests share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface OnRequestNetWorkListener {
        void ok(String json);

        void notOk(String err);
    }

    /**
     * Asynchronous GET. The listener is called on the main thread: ok with the body on an HTTP
     * success, notOk with the status or the failure's message otherwise.
     */
    public static void getRequest(String url, final OnRequestNetWorkListener listener) {
        // Bound to the main looper, so the posts below run on the UI thread whichever thread calls
        // getRequest.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null message into the text null instead of
                        // passing null on.
                        listener.notOk(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final boolean success = response.isSuccessful();
                // The body is read here, off the main thread, because string() does network I/O; a
                // 404 becomes the text HTTP 404.
                final String body = success ? response.body().string() : "HTTP " + response.code();
                // Releases the connection; the body has already been read, so nothing is lost.
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.ok(body);
                        } else {
                            listener.notOk(body);
                        }
                    }
                });
            }
        });
    }
}
