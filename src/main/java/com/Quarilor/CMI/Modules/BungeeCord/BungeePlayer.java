package com.Quarilor.CMI.Modules.BungeeCord;

import java.util.UUID;

/**
 * A player on another server of the BungeeCord network.
 */
public class BungeePlayer {

    private final UUID uuid;
    private final String name;
    private final String server;
    private boolean vanished = false;

    public BungeePlayer(UUID uuid, String name, String server) {
	this.uuid = uuid;
	this.name = name;
	this.server = server;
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

    public boolean getVanished() {
	return vanished;
    }

    public void setVanished(boolean vanished) {
	this.vanished = vanished;
    }
}
