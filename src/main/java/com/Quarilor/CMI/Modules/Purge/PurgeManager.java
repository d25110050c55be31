/*
 * Deletes, or with onlyCheck only reports, a player's vanilla files for a given UUID in the folder
 * of the world chosen by the purge settings. Each kind of file is handled only when its setting is
 * on, and a disabled kind returns false without touching the disk.
 */
package com.Quarilor.CMI.Modules.Purge;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;

import java.io.File;
import java.util.UUID;

import org.bukkit.Bukkit;

/**
 * Removes a player's files from the main world's folder: player data, statistics and
 * advancements, each only where the purge settings allow it.
 */
public class PurgeManager {

    private final CMI plugin;

    public PurgeManager(CMI plugin) {
	this.plugin = plugin;
    }

    private File worldFolder() {
	// An empty or unset PurgeWorldName falls back to the server's first loaded world, read from
	// the server's world container folder.
	String name = Config.PurgeWorldName == null || Config.PurgeWorldName.isEmpty() ? Bukkit.getWorlds().get(0).getName() : Config.PurgeWorldName;
	return new File(plugin.getServer().getWorldContainer(), name);
    }

    /**
     * Deletes the file, or with onlyCheck only tells whether it is there; false when it isn't.
     */
    private boolean purge(File file, boolean onlyCheck) {
	if (!file.isFile())
	    return false;
	// With onlyCheck, an existing file gives true and stays on disk; otherwise the result is
	// whether the delete succeeded.
	return onlyCheck || file.delete();
    }

    public boolean purgePlayerDataFiles(UUID uuid, boolean onlyCheck) {
	return Config.PlayerDataEnabled && purge(new File(worldFolder(), "playerdata/" + uuid + ".dat"), onlyCheck);
    }

    public boolean purgePlayerStatsFiles(UUID uuid, boolean onlyCheck) {
	return Config.PlayerStatsEnabled && purge(new File(worldFolder(), "stats/" + uuid + ".json"), onlyCheck);
    }

    public boolean purgePlayerAdvancementsFiles(UUID uuid, boolean onlyCheck) {
	return Config.PlayerAdvancementsEnabled && purge(new File(worldFolder(), "advancements/" + uuid + ".json"), onlyCheck);
    }
}
