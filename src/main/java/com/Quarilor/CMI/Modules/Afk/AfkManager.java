/*
 * Keeps each online player's last movement, chat or command as a millisecond timestamp in a map
 * keyed by UUID, and a once-a-second timer marks players idle for at least Afk.AutoAfkIn seconds
 * as afk. The event handlers feed updateUser, which refreshes the timestamp and ends afk. Join
 * seeds the timestamp and quit drops it. Chat arrives off the server thread, so it is handed back
 * through the scheduler, and the map and setAfk are only touched from scheduled tasks and
 * synchronous events.
 */
package com.Quarilor.CMI.Modules.Afk;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.events.CMIAfkEnterEvent.AfkType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Keeps when each online player last acted (moved, chatted or ran a command), sends players idle
 * for longer than Afk.AutoAfkIn seconds afk and brings them back when they act again.
 */
public class AfkManager implements Listener {

    private final CMI plugin;
    /**
     * UUID to the time of the last action in epoch ms; an entry exists only between join and quit.
     */
    private final Map<UUID, Long> lastAction = new HashMap<>();
    /**
     * Idle seconds before auto afk, read only in the constructor, so a changed config value needs
     * a new manager; zero or less turns the check off.
     */
    private int autoAfkIn = 300;

    public AfkManager(CMI plugin) {
	this.plugin = plugin;
	plugin.getConfigManager().getConfig().addComment("Afk.AutoAfkIn", "Seconds without moving, chatting or commands before a player goes afk; 0 never");
	autoAfkIn = plugin.getConfigManager().getConfig().get("Afk.AutoAfkIn", 300);
	plugin.getConfigManager().getConfig().save();
	// Runs check every 20 ticks, the first after 20; at 20 ticks a second a player goes afk within
	// about a second of reaching the limit.
	plugin.getServer().getScheduler().runTaskTimer(plugin, this::check, 20L, 20L);
    }

    /**
     * When the player last acted, in epoch milliseconds.
     */
    public Long getLastAction(Player player) {
	Long last = lastAction.get(player.getUniqueId());
	// A player with no entry counts as just active, so check never sends him afk.
	return last == null ? System.currentTimeMillis() : last;
    }

    public Long getLastAction(CMIUser user) {
	Player player = user.getPlayer(false);
	// Null when the user is offline.
	return player == null ? null : getLastAction(player);
    }

    public void updateUser(CMIUser user) {
	Player player = user.getPlayer(false);
	if (player != null)
	    updateUser(player);
    }

    /**
     * The player acted now; an afk player is back.
     */
    public void updateUser(Player player) {
	lastAction.put(player.getUniqueId(), System.currentTimeMillis());
	CMIUser user = plugin.getPlayerManager().getUser(player);
	if (user != null && user.isAfk())
	    user.setAfk(false, AfkType.manual);
    }

    private void check() {
	// With autoAfkIn 300 a player goes afk once now minus his last action reaches 300000 ms; users
	// already afk are skipped so setAfk is not called every second.
	if (autoAfkIn <= 0)
	    return;
	for (Player one : plugin.getServer().getOnlinePlayers()) {
	    CMIUser user = plugin.getPlayerManager().getUser(one);
	    if (user != null && !user.isAfk() && System.currentTimeMillis() - getLastAction(one) >= autoAfkIn * 1000L)
		user.setAfk(true, AfkType.auto);
	}
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
	// Only a change of block X or Z, or of yaw, counts; falling, jumping in place and looking up
	// or down (pitch) don't, and cancelled moves never reach here.
	if (event.getTo() != null && (event.getFrom().getBlockX() != event.getTo().getBlockX() || event.getFrom().getBlockZ() != event.getTo().getBlockZ()
	    || event.getFrom().getYaw() != event.getTo().getYaw()))
	    updateUser(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
	Player player = event.getPlayer();
	// updateUser runs on the server thread on the next tick rather than on the chat thread.
	plugin.getServer().getScheduler().runTask(plugin, () -> updateUser(player));
    }

    /**
     * Any command but the afk command itself.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
	String msg = event.getMessage().toLowerCase();
	// Any message starting with these, in any case, is skipped, so typing the afk command doesn't
	// end afk at once.
	if (!msg.startsWith("/cmi afk") && !msg.startsWith("/afk"))
	    updateUser(event.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
	// Idle time counts from joining.
	lastAction.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
	// Afk is cleared on quit so the user isn't left marked afk while offline.
	lastAction.remove(event.getPlayer().getUniqueId());
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	if (user != null && user.isAfk())
	    user.setAfk(false);
    }
}
