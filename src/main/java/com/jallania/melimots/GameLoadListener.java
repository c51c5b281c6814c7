/*
 * Callback that receives the JSON array returned by an online game request.
 */
package com.jallania.melimots;

import org.json.JSONArray;

public interface GameLoadListener {
    void onResponse(JSONArray response);
}
