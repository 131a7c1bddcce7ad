/*
 * Collects model classes for storage. register adds them to one static set that keeps insertion
 * order and ignores repeats. It is synchronized so concurrent registrations don't corrupt the set.
 */
package com.lanravo.db;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the model classes registered for storage.
 */
public class LanravoDBHelper {
    private static final Set<Class<?>> sRegistered = new LinkedHashSet<>();

    public static synchronized void register(Class<?>... classes) {
        Collections.addAll(sRegistered, classes);
    }
}
