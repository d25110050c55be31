/*
 * Describes one network server. For the local server, update rebuilds the player map from Bukkit's
 * online players and CMI users. A remote server keeps only a count set from outside through
 * setCurrentPlayers. The local flag given at construction decides which of the two
 * getCurrentPlayers reads.
 */
package com.Quarilor.CMI.Modules.BungeeCord;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A server of the network with its players and player limit. Only this server can be read
 * directly; another is known only by what the proxy told.
 */
public class BungeeCordServer {

    private final String name;
    private final boolean local;
    /**
     * Insertion-ordered, so players are listed in the order Bukkit returned them at the last
     * update.
     */
    private final Map<UUID, BungeePlayer> players = new LinkedHashMap<UUID, BungeePlayer>();
    private int maxPlayers = 0;
    private boolean online = false;

    public BungeeCordServer(String name, boolean local) {
	this.name = name;
	this.local = local;
    }

    public String getName() {
	return name;
    }

    /**
     * Reads this server's online players, their vanish state and the player limit afresh.
     */
    public void update() {
	// A remote server has nothing to read here, so its state stays as it was set.
	if (!local)
	    return;
	// Cleared first, so players who left since the last call drop out.
	players.clear();
	for (Player one : Bukkit.getOnlinePlayers()) {
	    CMIUser user = CMI.getInstance().getPlayerManager().getUser(one);
	    // The display name is stored as the player's name; a missing CMI user counts as not
	    // vanished.
	    players.put(one.getUniqueId(), new BungeePlayer(one.getUniqueId(), one.getDisplayName(), user != null && user.isVanished()));
	}
	maxPlayers = Bukkit.getMaxPlayers();
	// online is set only here, so a remote server always reports false.
	online = true;
    }

    public Map<UUID, BungeePlayer> getPlayersMapUUID() {
	return players;
    }

    public boolean isOnline() {
	return online;
    }

    public int getMaxPlayers() {
	return maxPlayers;
    }

    private int currentPlayers = 0;

    /**
     * The players of this server, or the count the proxy last gave for another one.
     */
    public int getCurrentPlayers() {
	// The local count comes from the map, so it is only as current as the last update.
	return local ? players.size() : currentPlayers;
    }

    public void setCurrentPlayers(int currentPlayers) {
	this.currentPlayers = currentPlayers;
    }
}
