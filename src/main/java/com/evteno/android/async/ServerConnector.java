package com.evteno.android.async;

import android.content.Context;
import android.os.AsyncTask;

import com.evteno.android.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON body to one endpoint of the backend (execute with an AppUtils endpoint name) and
 * hands the reply body to the listener on the main thread. When the server can't be reached the
 * listener gets a reply of the same shape with status 503.
 */
public class ServerConnector extends AsyncTask<String, Void, String> {

    private final String baseUrl;
    private final String data;
    private onAsyncTaskComplete listener;

    public interface onAsyncTaskComplete {
        void OnSucess(String response);
    }

    public ServerConnector(Context context, String data) {
        this.baseUrl = context.getString(R.string.server_url);
        this.data = data;
    }

    public void setDataDowmloadListner(onAsyncTaskComplete listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... endpoint) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + endpoint[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes("UTF-8"));
            }
            return readBody(connection);
        } catch (Exception e) {
            return unreachable(e);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.OnSucess(result);
        }
    }

    static String readBody(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        connection.disconnect();
        return body.toString("UTF-8");
    }

    static String unreachable(Exception e) {
        try {
            return new JSONObject().put("status", 503).put("message", "Unable to reach the server: " + e.getMessage()).toString();
        } catch (Exception ignored) {
            return "{}";
        }
    }
}
