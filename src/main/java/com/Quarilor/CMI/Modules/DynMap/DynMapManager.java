/*
 * Connects player vanish state and chat to the dynmap plugin when it is installed. The constructor
 * looks that plugin up by name and keeps it as the API handle, and each other method does nothing
 * while the handle is null.
 */
package com.Quarilor.CMI.Modules.DynMap;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.dynmap.DynmapCommonAPI;

public class DynMapManager {
    private CMI plugin;
    private DynmapCommonAPI dynmap;
    public DynMapManager(CMI plugin) {
	this.plugin = plugin;
	Plugin p = this.plugin.getServer().getPluginManager().getPlugin("dynmap");
	if (p != null) {
	    dynmap = (DynmapCommonAPI) p;
	    plugin.consoleMessage("Found dynmap");
	}
    }

    public boolean enabled() {
	if (this.dynmap != null)
	    return true;
	return false;
    }

    public void processPlayer(Player player) {
	processPlayer(this.plugin.getPlayerManager().getUser(player));
    }
 
    public void processPlayer(CMIUser player) {
	if (player == null)
	    return;
	if (this.dynmap == null)
	    return;
	// A vanished user lacking dynmap_hidden is skipped, so invisibility is only asserted for
	// visible users or vanished ones holding that permission.
	if (player.isVanished() && !player.hasPermission(PermissionsManager.CMIPerm.dynmap_hidden))
	    return;
	if (player.getName() == null)
	    return;

	dynmap.assertPlayerInvisibility(player.getName(), player.isVanished(), "CMIVanish");
    }

    public void sentMessage(Player player, String msg) {
	if (this.dynmap == null)
	    return;
	
	// Exceptions from the web post are caught and dropped, so they never reach the caller.
	try {
	    dynmap.postPlayerMessageToWeb(player.getName(), player.getName(), msg);
	} catch (Exception e) {
	}
    }
}
