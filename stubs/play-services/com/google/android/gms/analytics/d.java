// Stand-in for Google Analytics (not served as a jar here, and not rebuilt): the builder of a
// screen view hit, under the name the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {

    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        return hit;
    }
}
