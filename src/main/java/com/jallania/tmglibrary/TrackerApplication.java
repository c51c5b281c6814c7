package com.jallania.tmglibrary;

import com.google.android.gms.analytics.Tracker;
import com.jallania.core.App;

import java.util.EnumMap;
import java.util.Map;

/**
 * The application with its analytics trackers: one tracker per name, made when first asked for.
 */
public class TrackerApplication extends App {

    private final Map<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);

    public synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker tracker = trackers.get(trackerId);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
