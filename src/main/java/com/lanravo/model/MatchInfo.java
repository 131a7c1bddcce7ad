/*
 * Copies, at construction, the fields a game reads from a Tournament and a Match. Either argument
 * may be null: a null tournament leaves the tournament fields null or false, and a null match
 * leaves the id null and the player list empty. Later changes to the source objects are not
 * reflected.
 */
package com.lanravo.model;

import com.lanravo.LanravoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a game reads about its match: ids, the tournament's facts and the players in
 * LanravoPlayer's order. Without a match or tournament those parts stay empty.
 */
public class MatchInfo {
    private String id;
    private String tournamentId;
    private String tournamentName;
    private boolean cash;
    private boolean synchronous;
    /**
     * Starts empty and is only added to, so getPlayers never returns null.
     */
    private List<LanravoPlayer> players = new ArrayList<>();

    public MatchInfo(Tournament tournament, Match match) {
        if (tournament != null) {
            tournamentId = tournament.getId();
            tournamentName = tournament.getName();
            cash = tournament.isCash();
            synchronous = tournament.isSynchronous();
        }
        if (match != null) {
            id = match.getId();
            for (Player player : match.getPlayers()) {
                players.add(new LanravoPlayer(player));
            }
            // The order comes from LanravoPlayer's compareTo, not from the match's own player
            // order.
            Collections.sort(players);
        }
    }

    public String getId() {
        return id;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public boolean isCash() {
        return cash;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this object.
     */
    public List<LanravoPlayer> getPlayers() {
        return players;
    }
}
