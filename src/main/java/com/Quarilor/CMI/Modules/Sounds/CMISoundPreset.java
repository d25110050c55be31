package com.Quarilor.CMI.Modules.Sounds;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Sounds the plugin plays to a player on an occasion.
 */
public enum CMISoundPreset {
    MailNotification(Sound.BLOCK_NOTE_BLOCK_PLING, 1F, 1F);

    private final Sound sound;
    private final float volume;
    private final float pitch;

    CMISoundPreset(Sound sound, float volume, float pitch) {
	this.sound = sound;
	this.volume = volume;
	this.pitch = pitch;
    }

    public void play(Player player) {
	if (player != null)
	    player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
