/*
 * Adjusts the server's death, quit and join messages by setting them on the event: a blank string
 * hides them, and a localized text with the player's name and PlaceholderAPI values replaces them.
 * Each handler applies its checks in order (permission, disabled flag, auto-hide threshold, custom
 * text), and the early returns decide which one wins. The auto-hide thresholds are compared with
 * the online player count from the util manager, so the messages go quiet once the server is busy
 * enough.
 */
package com.Quarilor.CMI.AllListeners;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class CustomMessagesListener implements Listener {

    /**
     * Plugin root used to reach the config, util, placeholder and message services on every event.
     */
    CMI plugin;

    public CustomMessagesListener(CMI plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDeath(PlayerDeathEvent event) {
	// A threshold of 0 or less turns auto-hide off; with a threshold of 20 and 25 players online,
	// 20 < 25, so the message is blanked.
	if (plugin.getConfigManager().getDeathMessageAutoHideFrom() > 0 && 
	    plugin.getConfigManager().getDeathMessageAutoHideFrom() < plugin.getUtilManager().getOnlinePlayerCount()) {
	    event.setDeathMessage("");
	    return;
	}

    }


    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onQuit(PlayerQuitEvent event) {
	if (PermissionsManager.CMIPerm.messages_disablequit.hasSetPermission(event.getPlayer())) {
	    event.setQuitMessage("");
	    return;
	}

	// There is no return here, so the auto-hide and custom-message steps below still run, and a
	// non-empty custom text replaces this blank.
	if (plugin.getConfigManager().LogoutDisabled)
	    event.setQuitMessage(""); 

	if (plugin.getConfigManager().getLogoutAutoHideFrom() > 0 && 
	    plugin.getConfigManager().getLogoutAutoHideFrom() < plugin.getUtilManager().getOnlinePlayerCount()) {
	    event.setQuitMessage("");
	    return;
	}

	if (plugin.getConfigManager().LogoutCustomUse) {
	    Snd snd = new Snd().setSender(event.getPlayer()).setTarget(event.getPlayer());
	    String msg = plugin.getMsg(LC.info_LogoutCustom, snd, "[playerName]", event.getPlayer().getName(), "[playername]", event.getPlayer().getName());
	    String s = plugin.getPlaceholderAPIManager().updatePlaceHolders(event.getPlayer(), msg);
	    // An empty result keeps whatever quit message the event already has.
	    if (!s.isEmpty())
		event.setQuitMessage(s);
	}
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onJoin(PlayerJoinEvent event) {
	if (PermissionsManager.CMIPerm.messages_disablelogin.hasSetPermission(event.getPlayer())) {
	    event.setJoinMessage("");
	    return;
	}

	if (plugin.getConfigManager().LoginDisabled)
	    event.setJoinMessage(""); 

	if (plugin.getConfigManager().getLoginAutoHideFrom() > 0 && 
	    plugin.getConfigManager().getLoginAutoHideFrom() < plugin.getUtilManager().getOnlinePlayerCount()) {
	    event.setJoinMessage("");
	    return;
	}

	if (plugin.getConfigManager().LoginCustomUse) {
	    // Newcomers get no join line here; FirstJoinListener broadcasts its own welcome for them
	    // when its message is enabled.
	    if (!event.getPlayer().hasPlayedBefore()) {
		event.setJoinMessage("");
		return;
	    }
	    Snd snd = new Snd().setSender(event.getPlayer()).setTarget(event.getPlayer());
	    String msg = plugin.getMsg(LC.info_LoginCustom, snd, "[playerName]", event.getPlayer().getName(), "[playername]", event.getPlayer().getName());
	    String s = plugin.getPlaceholderAPIManager().updatePlaceHolders(event.getPlayer(), msg);
	    if (!s.isEmpty())
		event.setJoinMessage(s);
	}
    }
}
