package com.lanravo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A match in progress. Serializable, so it travels in an Intent extra and is stored as pending.
 */
public class Match implements Serializable {
    private String id;
    private String tournamentId;
    private List<Player> players = new ArrayList<>();
    private List<Tournament.Rule> rules = new ArrayList<>();

    public Match(String id, String tournamentId, List<Player> players, List<Tournament.Rule> rules) {
        this.id = id;
        this.tournamentId = tournamentId;
        this.players = players;
        this.rules = rules;
    }

    public String getId() {
        return id;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public List<Tournament.Rule> getRules() {
        return rules;
    }

    /**
     * The player of this match that the user plays as, or null for a null user or none found.
     */
    public Player getPlayerByUser(User user) {
        if (user == null) {
            return null;
        }
        for (Player player : players) {
            if (user.getId().equals(player.getUserId())) {
                return player;
            }
        }
        return null;
    }
}
