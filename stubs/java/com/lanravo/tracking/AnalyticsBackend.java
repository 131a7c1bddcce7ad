/*
 * Stand-in for the analytics backend the SDK reports its events to, which is not rebuilt here.
 * It keeps every event it receives, in order, so a run can read them.
 */
package com.lanravo.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AnalyticsBackend {
    private static AnalyticsBackend sInstance;

    public static class Event {
        public final String name;
        public final Map<String, String> attributes;
        public final Map<String, Double> metrics;

        Event(String name, Map<String, String> attributes, Map<String, Double> metrics) {
            this.name = name;
            this.attributes = attributes;
            this.metrics = metrics;
        }
    }

    private final List<Event> mEvents = new ArrayList<>();

    public static synchronized AnalyticsBackend getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsBackend();
        }
        return sInstance;
    }

    public synchronized void record(String name, Map<String, String> attributes, Map<String, Double> metrics) {
        mEvents.add(new Event(name, attributes, metrics));
    }

    public synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(mEvents));
    }
}
