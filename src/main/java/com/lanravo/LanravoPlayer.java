/*
 * Read-only description of one player for games, built either from a match Player or from the
 * stored User. It carries a flag marking the current user and sorts by numeric match id.
 */
package com.lanravo;

import android.support.annotation.NonNull;

import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;

public class LanravoPlayer implements Comparable<LanravoPlayer> {

    private boolean isCurrentPlayer;
    private String userId;
    private String userName;
    private String avatarUrl;
    private String flagUrl;
    private String playerMatchId;

    public LanravoPlayer(Player player) {
        this.userId = player.getUserId();
        this.userName = player.getName();
        this.avatarUrl = player.getAvatarUrl();
        this.flagUrl = player.getFlagUrl();
        this.playerMatchId = player.getId();

        // A null stored current user id makes isCurrentPlayer false.
        String currentUserId = LanravoPreferences.instance().getCurrentUserId();
        isCurrentPlayer = (currentUserId != null && currentUserId.equals(player.getUserId()));
    }

    LanravoPlayer(User user) {
        if (user != null) {
            this.userId = user.getId();
            this.userName = user.getUsername();
            this.avatarUrl = user.getAvatarUrl();
            this.flagUrl = user.getFlagUrl();
            // The user id is also used as playerMatchId, and the player is always marked current;
            // a null user leaves every field null and the flag false.
            this.playerMatchId = user.getId();
            this.isCurrentPlayer = true;
        } else {
            this.isCurrentPlayer = false;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getPlayerMatchId() {
        return playerMatchId;
    }

    public boolean isCurrentPlayer() {
        return isCurrentPlayer;
    }

    @Override
    public int compareTo(@NonNull LanravoPlayer another) {
        long left, right;
        try {
            // Compares ids numerically, e.g. "9" sorts before "12" although it comes after it as
            // text. If either id isn't a number, the pair compares equal.
            left = Long.parseLong(playerMatchId);
            right = Long.parseLong(another.playerMatchId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }

        long difference = left - right;

        if (difference == 0) return 0;
        return difference > 0 ? 1 : -1;

    }
}
