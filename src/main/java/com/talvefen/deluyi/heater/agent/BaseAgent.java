/*
 * Runs HTTP calls on a shared thread pool and reports each outcome to every registered listener on
 * the main thread. Subclasses build a path and call request with an op code, which is handed back
 * to listeners so they can tell their calls apart. A non-2xx status counts as a failure, but its
 * error body still reaches OnFetchDataFailed.
 */
package com.talvefen.deluyi.heater.agent;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseAgent {

    /**
     * Shared by all agents; the cached pool creates threads on demand and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String serverUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener can be added while a posted callback is iterating the list.
     */
    private final List<APIListener> listeners = new CopyOnWriteArrayList<>();

    public BaseAgent(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void registerAPIListener(APIListener listener) {
        listeners.add(listener);
    }

    protected static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    protected void request(int opCode, String method, String path) {
        EXECUTOR.execute(() -> {
            String body = null;
            IOException error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                connection.setRequestMethod(method);
                int code = connection.getResponseCode();
                // Any 2xx code counts as success; for 404 the error stream is read and the call
                // fails with IOException("HTTP 404") while keeping that body.
                InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
                // getErrorStream can return null, and then the body becomes an empty string.
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                error = code / 100 == 2 ? null : new IOException("HTTP " + code);
            } catch (IOException e) {
                // A failure to connect or read leaves body null, so listeners can receive a null
                // body.
                error = e;
            }
            // Effectively final copies, so the posted lambda can capture them.
            String result = body;
            IOException failure = error;
            handler.post(() -> {
                for (APIListener listener : listeners) {
                    if (failure == null) {
                        // Successful calls always pass 0 as operatorId.
                        listener.OnFetchDataSuccess(opCode, 0, result);
                    } else {
                        listener.OnFetchDataFailed(opCode, failure, result);
                    }
                }
            });
        });
    }
}
