/*
 * Sends a JSON request to a given URL with its parameters. When the result arrives, casts it to a
 * JSON array and hands it to the listener given at construction.
 */
package com.jallania.melimots;

import com.jallania.core.JsonRequestTask;

import java.util.HashMap;

import org.json.JSONArray;

public final class OnlineGameTask extends JsonRequestTask {

    private GameLoadListener callback;

    @Override
    protected final void onPostExecute(Object result) {
        JSONArray res = (JSONArray) result;
        super.onPostExecute(res);
        callback.onResponse(res);
    }

    public OnlineGameTask(String urlToCall, HashMap<String, String> parameters, GameLoadListener caller) {
        super(urlToCall, parameters);
        callback = caller;
    }
}
