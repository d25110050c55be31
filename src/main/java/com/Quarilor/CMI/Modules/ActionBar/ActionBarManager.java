/*
 * Sends action bar text and keeps at most one repeating task per player, in a concurrent map keyed
 * by UUID. send cancels the player's old task and shows the text at once. For longer times it
 * schedules a timer that shows the text every second and cancels itself when the time runs out or
 * the player leaves.
 */
package com.Quarilor.CMI.Modules.ActionBar;

import com.Quarilor.CMI.CMI;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * Text over a player's hot bar. The client shows it for about two seconds, so a longer message
 * is shown again each second until its time is over; a new message replaces it.
 */
public class ActionBarManager {

    private final CMI plugin;
    private final Map<UUID, BukkitTask> repeats = new ConcurrentHashMap<>();

    public ActionBarManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Shows the message for the seconds given (0 or less: once).
     */
    public void send(Player player, String message, int seconds) {
	if (player == null || message == null)
	    return;
	// Cancelling the earlier repeat keeps two messages from alternating on the bar.
	BukkitTask old = repeats.remove(player.getUniqueId());
	if (old != null)
	    old.cancel();
	show(player, message);
	// A message of two seconds or less fits in one showing, so no repeat is scheduled.
	if (seconds <= 2)
	    return;
	// The values sit in arrays so the lambda can change them. For 5 seconds: left is 4, the runs
	// at 1, 2 and 3 seconds bring it to 3, 2 and 1 and show the text, and the run at 4 seconds
	// reaches 0 and stops, so the last showing covers the rest.
	int[] left = { seconds - 1 };
	// The lambda refers to its own task through this holder; the first run comes 20 ticks later,
	// by which time runTaskTimer has returned and filled it.
	BukkitTask[] task = new BukkitTask[1];
	task[0] = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
	    if (--left[0] <= 0 || !player.isOnline()) {
		task[0].cancel();
		// The two-argument remove drops the entry only while it is still this task, so a newer
		// message's task stays registered.
		repeats.remove(player.getUniqueId(), task[0]);
		return;
	    }
	    show(player, message);
	}, 20L, 20L);
	repeats.put(player.getUniqueId(), task[0]);
    }

    private static void show(Player player, String message) {
	player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }
}
