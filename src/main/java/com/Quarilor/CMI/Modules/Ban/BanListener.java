/*
 * Two Bukkit event checks. At login the player's own ban record is read first, then the server's
 * address ban list, and either one can refuse the connection with a composed message. After a join
 * that succeeds, the player's address is stored on the user and the user is queued for a delayed
 * save.
 */
package com.Quarilor.CMI.Modules.Ban;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Refuses banned users and banned addresses at login with the ban message, and records the
 * address each player joins from.
 */
public class BanListener implements Listener {

    private final CMI plugin;

    public BanListener(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Runs at HIGHEST, so this refusal is decided after handlers at lower priorities have run.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLogin(PlayerLoginEvent event) {
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer().getUniqueId());
	// With no entry at all the user part is skipped and only the address check below runs.
	if (user != null && user.getBanEntry(false) != null) {
	    if (user.isBanned()) {
		event.disallow(PlayerLoginEvent.Result.KICK_BANNED, user.getBanMessage());
		return;
	    }
	    // A temporary ban that ran out is lifted.
	    if (user.getBanEntry(false).getCreated() != null)
		user.unBan();
	}
	// The address check runs even when the user has no record, so a fresh account on a banned
	// address is still refused.
	String ip = event.getAddress().getHostAddress();
	BanEntry entry = Bukkit.getBanList(BanList.Type.IP).getBanEntry(ip);
	if (entry != null) {
	    // A missing reason falls back to the locale default, so the reason placeholder is never
	    // filled with null.
	    String reason = entry.getReason() == null ? plugin.getIM("ipban", "defaultReason") : entry.getReason();
	    String msg = plugin.getIM("ipban", "message") + "\n" + plugin.getIM("ipban", "reason", "[reason]", reason);
	    // Only address bans with an expiration show a time: the remaining milliseconds are
	    // expiration minus now. For example, an expiry one hour away passes 3600000.
	    if (entry.getExpiration() != null)
		msg += "\n" + plugin.getIM("tempban", "time", "[time]", plugin.getTimeManager().to24hourShort(entry.getExpiration().getTime() - System.currentTimeMillis()));
	    event.disallow(PlayerLoginEvent.Result.KICK_BANNED, msg);
	}
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onJoin(PlayerJoinEvent event) {
	// With no address there is nothing to record, and the chained lookup below would throw.
	if (event.getPlayer().getAddress() == null)
	    return;
	// Unlike onLogin, there is no null check here, so getUser(Player) must return a user for a
	// joining player.
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	user.addIp(event.getPlayer().getAddress().getAddress().getHostAddress());
	// The save is delayed, so the new address reaches storage later rather than at once.
	user.addForDelayedSave();
    }
}
