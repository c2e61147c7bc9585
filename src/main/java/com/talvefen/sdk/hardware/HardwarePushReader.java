/*
 * Keeps one GET open on serverUrl + "push" from its own daemon thread and parses each text line as
 * a JSON HardwareCmd. Each command is posted to the main looper, so the listener runs on the UI
 * thread in arrival order. When the stream ends or any exception occurs, including one from a bad
 * line, the thread stops and does not reconnect.
 */
package com.talvefen.sdk.hardware;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Hands each line of the server's push stream, a HardwareCmd, to the listener on the main thread. */
public class HardwarePushReader extends Thread {

    private final String url;
    private final HardwareCmdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because run sets it on the reader thread while close reads it from another thread.
     */
    private volatile HttpURLConnection connection;

    public HardwarePushReader(String serverUrl, HardwareCmdListener listener) {
        this.url = serverUrl + "push";
        this.listener = listener;
        // As a daemon thread, an open push stream does not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                HardwareCmd cmd = JSON.parseObject(line, HardwareCmd.class);
                // cmd is a new local for each line, so each posted lambda keeps its own command.
                handler.post(() -> listener.onHardwareCmdReceived(cmd));
            }
        } catch (Exception e) {
            // the stream was closed or lost
        }
    }

    public void close() {
        // Null until run has opened the connection; if close comes first, nothing is disconnected.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
