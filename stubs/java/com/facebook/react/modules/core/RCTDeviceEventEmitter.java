/*
 * Stand-in for React Native's device event emitter, the channel native code sends events to the
 * JavaScript side through. React Native can't run on the JVM, so this keeps each event (name,
 * data) in order for a run to read.
 */
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RCTDeviceEventEmitter {

    public static final class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + (data == null ? "" : " " + data);
        }
    }

    private static final List<Event> sEvents = new ArrayList<>();

    private RCTDeviceEventEmitter() {
    }

    public static synchronized void emit(String eventName, Object data) {
        sEvents.add(new Event(eventName, data));
    }

    public static synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(sEvents));
    }

    public static synchronized void clear() {
        sEvents.clear();
    }
}
