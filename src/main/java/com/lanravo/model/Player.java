/*
 * Serializable holder of a match player's id, user id, display name and image URLs, all fixed by
 * the constructor. userId links it to a User: Match.getPlayerByUser compares it with User.getId to
 * find the user's own player.
 */
package com.lanravo.model;

import java.io.Serializable;

/**
 * A player of a match; its id is the player's id within that match.
 */
public class Player implements Serializable {
    private String id;
    /**
     * A null value here never matches a user, since the comparison calls equals on the user's id.
     */
    private String userId;
    private String name;
    private String avatarUrl;
    private String flagUrl;

    public Player(String id, String userId, String name, String avatarUrl, String flagUrl) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.flagUrl = flagUrl;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }
}
