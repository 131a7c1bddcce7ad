package com.lanravo.api;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The SDK-wide event bus that screens register with while they are shown.
 */
public enum SingletonBus {
    INSTANCE;

    private final Set<Object> mRegistered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private volatile boolean mPaused;

    public synchronized void register(Object subscriber) {
        mRegistered.add(subscriber);
    }

    /**
     * @throws IllegalArgumentException for an object that is not registered
     */
    public synchronized void unregister(Object subscriber) {
        if (!mRegistered.remove(subscriber)) {
            throw new IllegalArgumentException("Missing event handler for " + subscriber);
        }
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }
}
