/*
 * Keeps vanished users in insertion order and hides each from online players who lack the see
 * permission. addPlayer hides, removePlayer shows to everyone, and setVanished stores the state in
 * the user's vanish settings, applies it and has the dynmap manager process the user. The join
 * handler hides a vanished joiner again and hides online vanished players from a joiner without
 * the permission.
 */
package com.Quarilor.CMI.Modules.Vanish;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.commands.list.vanishedit.VanishAction;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * The vanished users: each is hidden from online players who lack cmi.seevanished, also from those
 * who join later.
 */
public class VanishManager implements Listener {

    /**
     * Holders of this permission always see vanished players.
     */
    public static final String SEE_PERMISSION = "cmi.seevanished";

    private final CMI plugin;
    private final Set<CMIUser> vanished = new LinkedHashSet<>();

    public VanishManager() {
	this.plugin = CMI.getInstance();
    }

    public void addPlayer(CMIUser user) {
	vanished.add(user);
	user.setVanished(true);
	Player player = user.getPlayer(false);
	if (player != null)
	    for (Player one : plugin.getServer().getOnlinePlayers())
		if (!one.equals(player) && !one.hasPermission(SEE_PERMISSION))
		    one.hidePlayer(plugin, player);
    }

    public void removePlayer(CMIUser user) {
	vanished.remove(user);
	user.setVanished(false);
	Player player = user.getPlayer(false);
	if (player != null)
	    for (Player one : plugin.getServer().getOnlinePlayers())
		one.showPlayer(plugin, player);
    }

    public void setVanished(CMIUser user, boolean state) {
	// Stores the state in the vanish settings before applying it.
	user.getVanish().set(VanishAction.isVanished, state);
	if (state)
	    addPlayer(user);
	else
	    removePlayer(user);
	plugin.getDynMapManager().processPlayer(user);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onJoin(PlayerJoinEvent event) {
	Player joined = event.getPlayer();
	CMIUser user = plugin.getPlayerManager().getUser(joined);
	// A user marked vanished is hidden again from everyone on each join.
	if (user != null && user.isVanished())
	    addPlayer(user);
	plugin.getDynMapManager().processPlayer(user);
	// Joiners with the permission see all vanished players, so nothing more is hidden.
	if (joined.hasPermission(SEE_PERMISSION))
	    return;
	for (CMIUser one : vanished) {
	    Player player = one.getPlayer(false);
	    if (player != null && !player.equals(joined))
		joined.hidePlayer(plugin, player);
	}
    }
}
