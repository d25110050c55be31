// Stand-in for the dynmap plug-in's main class (org.dynmap.bukkit.DynmapPlugin): the web map's chat, and the players that plug-ins assert invisible, hidden on the map.
package org.dynmap.bukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;
import org.dynmap.DynmapCommonAPI;

public class DynmapPlugin extends JavaPlugin implements DynmapCommonAPI {
    private final Map<String, Set<String>> invisibilityAsserts = new HashMap<>();

    @Override
    public void postPlayerMessageToWeb(String playerid, String playerdisplay, String message) {
	// This stub only writes the message to the server log, whereas dynmap shows it in the web
	// map's chat.
	getServer().getLogger().info("[dynmap] [web] " + playerdisplay + ": " + message);
    }

    @Override
    public void assertPlayerInvisibility(String player, boolean is_invisible, String plugin_id) {
	Set<String> ids = invisibilityAsserts.computeIfAbsent(player.toLowerCase(), k -> new HashSet<>());
	if (is_invisible ? ids.add(plugin_id) : ids.remove(plugin_id))
	    getServer().getLogger().info("[dynmap] " + player + (getPlayerVisbility(player) ? " is shown" : " is hidden") + " on the map");
    }

    /** False while any plug-in asserts the player invisible. */
    public boolean getPlayerVisbility(String player) {
	Set<String> ids = invisibilityAsserts.get(player.toLowerCase());
	return ids == null || ids.isEmpty();
    }
}
