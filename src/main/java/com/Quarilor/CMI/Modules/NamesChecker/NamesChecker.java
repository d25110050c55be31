package com.Quarilor.CMI.Modules.NamesChecker;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * The names a player had, kept with each user: the first name seen counts as the original (time
 * 0), every later one with the time it was first seen.
 */
public class NamesChecker {

    private final CMI plugin;

    public NamesChecker(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Records the player's current name when it differs from the last one recorded.
     */
    public void check(Player player) {
	CMIUser user = plugin.getPlayerManager().getUser(player);
	Map<String, Long> names = user.getPreviousNames();
	String last = null;
	for (String one : names.keySet())
	    last = one;
	if (player.getName().equals(last))
	    return;
	names.remove(player.getName());
	names.put(player.getName(), names.isEmpty() ? 0L : System.currentTimeMillis());
	user.addForDelayedSave();
    }

    /**
     * The player's names, oldest first, with the time each was taken (0 for the original); empty
     * for an unknown player.
     */
    public HashMap<String, Long> getWithTime(OfflinePlayer player) {
	CMIUser user = player == null ? null : plugin.getPlayerManager().getUser(player.getUniqueId());
	if (user == null && player != null && player.getName() != null)
	    user = plugin.getPlayerManager().getUser(player.getName());
	return user == null ? new LinkedHashMap<>() : new LinkedHashMap<>(user.getPreviousNames());
    }
}
