/*
 * Shows a title to one player, sending a null title or subtitle as empty text and doing nothing
 * for a null player or when both are null.
 */
package com.Quarilor.CMI.Modules.TitleMessages;

import org.bukkit.entity.Player;

/**
 * Titles in the middle of a player's screen.
 */
public class TitleMessageManager {

    /**
     * Shows the title and subtitle (null: none) with fade in, stay and fade out in ticks.
     */
    public void send(Player player, String title, String subtitle, int in, int stay, int out) {
	if (player == null || title == null && subtitle == null)
	    return;
	player.sendTitle(title == null ? "" : title, subtitle == null ? "" : subtitle, in, stay, out);
    }
}
