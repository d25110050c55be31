package com.Quarilor.CMI.Modules.Scan;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Block scans; keeps which place of a scan's result list each player has checked last.
 */
public class ScanManager {

    private final Map<UUID, Integer> checkedPlaces = new HashMap<>();

    public void setCheckedPlace(Player player, int place) {
	checkedPlaces.put(player.getUniqueId(), place);
    }
}
