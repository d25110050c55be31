package com.Quarilor.CMI;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * The reflection manager: what the plugin does to players and the server past the plain API.
 */
public class Reflections {

    /**
     * Sets the game mode; leaving creative or spectator for survival or adventure takes flight away.
     */
    public void setGameMode(Player player, GameMode mode) {
	if (player == null || mode == null)
	    return;
	player.setGameMode(mode);
	if (mode == GameMode.SURVIVAL || mode == GameMode.ADVENTURE) {
	    player.setFlying(false);
	    player.setAllowFlight(false);
	}
    }
}
