/*
 * Pairs each event with a sound, volume and pitch; callers pick a constant and call play.
 */
package com.Quarilor.CMI.Modules.Sounds;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * The sounds the plugin plays to a player on its events.
 */
public enum CMISoundPreset {
    MailNotification(Sound.BLOCK_NOTE_BLOCK_PLING, 1F, 1F),
    /**
     * The same sound as mail, at pitch 1.5, so it sounds higher.
     */
    TpaRequest(Sound.BLOCK_NOTE_BLOCK_PLING, 1F, 1.5F),
    TeleportHome(Sound.ENTITY_ENDERMAN_TELEPORT, 1F, 1F),
    TeleportWarp(Sound.ENTITY_ENDERMAN_TELEPORT, 1F, 1.2F),
    TeleportFail(Sound.ENTITY_VILLAGER_NO, 1F, 1F);

    private final Sound sound;
    private final float volume;
    private final float pitch;

    CMISoundPreset(Sound sound, float volume, float pitch) {
	this.sound = sound;
	this.volume = volume;
	this.pitch = pitch;
    }

    /**
     * Plays the sound at the player's place, heard by that player only.
     */
    public void play(Player player) {
	// Null or offline players hear nothing, and no error is raised.
	if (player != null && player.isOnline())
	    player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
