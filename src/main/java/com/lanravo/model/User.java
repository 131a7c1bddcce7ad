/*
 * Holds a user's id, username and image URLs, fixed at construction. The id is what
 * Match.getPlayerByUser and PushRegistrationService use to find the user's player and to address
 * the token registration.
 */
package com.lanravo.model;

public class User {
    private String id;
    private String username;
    private String avatarUrl;
    private String flagUrl;

    public User(String id, String username, String avatarUrl, String flagUrl) {
        this.id = id;
        this.username = username;
        this.avatarUrl = avatarUrl;
        this.flagUrl = flagUrl;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }
}
