/*
 * Records which players are disguised, mapping each player's UUID to a DisquiseInfo that wraps the
 * entity shown in their place; the move listener reads it on every move.
 */
package com.Quarilor.CMI.Modules.Disquise;

import com.Quarilor.CMI.CMI;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class DisquiseManager {
    private CMI plugin;
    /**
     * Adding a disguise for a player already in the map replaces the earlier entry.
     */
    HashMap<UUID, DisquiseInfo> map = new HashMap<UUID, DisquiseInfo>();

    public DisquiseManager(CMI plugin) {
	this.plugin = plugin;
    }

    private boolean Enabled = true;

    public void loadConfig() {
	plugin.getConfigManager().getConfig();
    }

    public boolean noOneInDisquise() {
	return map.isEmpty();
    }

    public boolean inDisquise(UUID uuid) {
	return map.containsKey(uuid);
    }

    public DisquiseInfo getDisquise(UUID uuid) {
	// Returns null for a player with no disguise, so callers check inDisquise first, as the
	// listener does.
	return map.get(uuid);
    }

    public void addDisquise(Player player, Entity ent) {
	DisquiseInfo info = new DisquiseInfo(ent);
	map.put(player.getUniqueId(), info);
    }
}
