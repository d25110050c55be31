package com.Quarilor.CMI.Modules.Animations;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

/**
 * Player animations; a sitting player rides an armour stand used as a seat.
 */
public class AnimationManager {

    public boolean isSitting(Player player) {
	return player != null && player.isInsideVehicle() && player.getVehicle() instanceof ArmorStand;
    }
}
