/*
 * Serializable tournament facts, so a tournament and its Rule pairs can travel alongside a
 * serialized Match. Every field is set by the constructor except syncCompleted, which starts
 * false. YojimboSyncBridge sets syncCompleted on the current tournament when a synchronous match
 * completes.
 */
package com.lanravo.model;

import java.io.Serializable;

public class Tournament implements Serializable {
    private String id;
    private String name;
    private boolean synchronous;
    /**
     * The one field with a setter; nothing else changes after construction.
     */
    private boolean syncCompleted;
    private boolean cash;

    public Tournament(String id, String name, boolean synchronous, boolean cash) {
        this.id = id;
        this.name = name;
        this.synchronous = synchronous;
        this.cash = cash;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public boolean isSyncCompleted() {
        return syncCompleted;
    }

    public void setSyncCompleted(boolean syncCompleted) {
        this.syncCompleted = syncCompleted;
    }

    public boolean isCash() {
        return cash;
    }

    /**
     * Serializable because Match keeps a list of rules and is itself serialized.
     */
    public static class Rule implements Serializable {
        private String name;
        private String value;

        public Rule(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
