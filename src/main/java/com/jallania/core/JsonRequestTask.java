/*
 * Sends one form-encoded POST away from the main thread and turns the reply into a JSON array.
 * doInBackground builds the body from parameters, joins the server_url string resource with
 * urlToCall, sends the body, checks for status 200, reads the whole reply into memory and parses
 * it. Any exception ends in null, and so does any status other than 200. That includes a null map,
 * a null key or value, a timeout and a reply that isn't a JSON array. The connection is
 * disconnected on every path after it is opened.
 */
package com.jallania.core;

import android.os.AsyncTask;

import com.jallania.melimots.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Posts its parameters, form-encoded, to the game server's address followed by urlToCall. The
 * result is the reply read as a JSON array, or null when the request or the reading fails.
 */
public class JsonRequestTask extends AsyncTask<Void, Void, Object> {

    private final String urlToCall;
    private final HashMap<String, String> parameters;

    public JsonRequestTask(String urlToCall, HashMap<String, String> parameters) {
        this.urlToCall = urlToCall;
        this.parameters = parameters;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                // The '&' goes only between pairs, so {a=1, b=2} gives "a=1&b=2". The pairs follow
                // HashMap iteration order, not the order they were put in.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
            // urlToCall is appended exactly as given, with no separator added. The context is read
            // on the background thread, so App must already have set it.
            URL url = new URL(App.getContext().getString(R.string.server_url) + urlToCall);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // Each limit is 10 s. A timeout throws, and the outer catch turns it into null.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The try-with-resources closes the output stream, which finishes the body before
                // getResponseCode asks for the status.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                }
                // A reply that is a JSON object or plain text throws JSONException here, so the
                // result is null rather than a partial value.
                return new JSONArray(body.toString("UTF-8"));
            } finally {
                // This runs on the early return for a status other than 200 as well.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
