/*
 * Holds a player seen on the network: identity, name, server and a vanish flag that can change.
 * The display name starts equal to the name.
 */
package com.Quarilor.CMI.Modules.BungeeCord;

import java.util.UUID;

/**
 * A player on one of the proxy's servers.
 */
public class BungeePlayer {

    private final UUID uuid;
    private final String name;
    private final String server;
    private String displayName;
    private boolean vanished = false;

    public BungeePlayer(UUID uuid, String name, String server) {
	this.uuid = uuid;
	this.name = name;
	this.server = server;
	// There is no setter for displayName, so it always equals the name given here.
	this.displayName = name;
    }

    /**
     * A player of this server, as the server list shows it.
     */
    public BungeePlayer(UUID uuid, String displayName, boolean vanished) {
	// The cast selects the three-argument constructor that takes a server string; the server is
	// left null for a player of this server.
	this(uuid, displayName, (String) null);
	this.vanished = vanished;
    }

    public UUID getUniqueId() {
	return uuid;
    }

    public String getName() {
	return name;
    }

    public String getServer() {
	return server;
    }

    public String getPlayerDisplayName() {
	return displayName;
    }

    public boolean getVanished() {
	return vanished;
    }

    public void setVanished(boolean vanished) {
	this.vanished = vanished;
    }
}
