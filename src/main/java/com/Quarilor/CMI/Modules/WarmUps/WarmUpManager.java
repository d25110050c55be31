/*
 * Delays a teleport or a command by a configured number of seconds, then runs it from a scheduled
 * task. Both public entry points go through start, which keeps at most one pending task per player
 * in waiting and cancels the older one. A command ends its wait by being performed again. The
 * passed set marks that second run, so startCmdUsage lets it through instead of starting another
 * wait.
 */
package com.Quarilor.CMI.Modules.WarmUps;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.tp.Teleportations.TeleportType;
import com.Quarilor.CMI.Modules.tp.TpManager.TpAction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Waits before teleports and commands. Teleports wait Teleport.WarmUp.Seconds, commands their
 * seconds in the WarmUps setting; moving a block away meanwhile cancels when
 * Teleport.WarmUp.CancelOnMove is on. A new warm-up replaces the player's waiting one.
 */
public class WarmUpManager {

    private final CMI plugin;
    /**
     * Pending task per player id; an entry is dropped when its task runs or when a newer warm-up
     * cancels it.
     */
    private final Map<UUID, BukkitTask> waiting = new HashMap<>();
    private final Set<String> passed = new HashSet<>();

    public WarmUpManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Teleports the player to the location after the teleport warm-up (at once without one).
     */
    public void startTeleportUsage(TpAction action, Player player, Location loc) {
	int secs = plugin.getConfigManager().getTeleportWarmUp();
	if (secs <= 0) {
	    plugin.getTeleportations().teleport(player, player, loc, true, TeleportType.fromAction(action));
	    return;
	}
	start(player, secs, () -> plugin.getTeleportations().teleport(player, player, loc, true, TeleportType.fromAction(action)));
    }

    /**
     * True when the command has a warm-up and starts waiting; the command then runs again for the
     * player once the time is over and is let through (false) that time.
     */
    public boolean startCmdUsage(Player player, String cmd) {
	if (player == null)
	    return false;
	// The trimmed lower-case command is part of the key, so " Home " and "home" share one key.
	String key = player.getUniqueId() + ":" + cmd.trim().toLowerCase();
	if (passed.remove(key))
	    return false;
	Integer secs = null;
	// Entries match whole words: with "home" set to 5, "home bed" matches but "homes" does not,
	// since both sides get a trailing space; when several keys match, the last one in iteration
	// order wins.
	for (Map.Entry<String, Integer> one : plugin.getConfigManager().getWarmUps().entrySet())
	    if ((cmd.trim().toLowerCase() + " ").startsWith(one.getKey() + " "))
		secs = one.getValue();
	if (secs == null || secs <= 0)
	    return false;
	start(player, secs, () -> {
	    // Marked before performCommand so that the nested startCmdUsage call for this same command
	    // finds the key and returns false.
	    passed.add(key);
	    player.performCommand(cmd.trim());
	    passed.remove(key);
	});
	return true;
    }

    private void start(Player player, int secs, Runnable after) {
	BukkitTask old = waiting.remove(player.getUniqueId());
	if (old != null)
	    old.cancel();
	Location start = player.getLocation().clone();
	plugin.sendMessage(player, LC.WarmUp_started, "[time]", secs);
	// The delay is in ticks, 20 per second, so 3 seconds give 60 ticks.
	waiting.put(player.getUniqueId(), plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
	    waiting.remove(player.getUniqueId());
	    if (!player.isOnline())
		return;
	    Location now = player.getLocation();
	    // Moving means changing world or ending at least one block away (squared distance 1 or
	    // more); only the end position is compared with the start, not the path between.
	    if (plugin.getConfigManager().isTeleportWarmUpMove()
		&& (now.getWorld() != start.getWorld() || now.distanceSquared(start) >= 1)) {
		plugin.sendMessage(player, LC.WarmUp_canceled);
		return;
	    }
	    after.run();
	}, secs * 20L));
    }
}
