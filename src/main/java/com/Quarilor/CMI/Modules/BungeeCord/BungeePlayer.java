package com.Quarilor.CMI.Modules.BungeeCord;

import java.util.UUID;

/**
 * A player on one of the network's servers as last seen.
 */
public class BungeePlayer {

    private final UUID uuid;
    private final String displayName;
    private final boolean vanished;

    public BungeePlayer(UUID uuid, String displayName, boolean vanished) {
	this.uuid = uuid;
	this.displayName = displayName;
	this.vanished = vanished;
    }

    public String getPlayerDisplayName() {
	return displayName;
    }

    public boolean getVanished() {
	return vanished;
    }
}
