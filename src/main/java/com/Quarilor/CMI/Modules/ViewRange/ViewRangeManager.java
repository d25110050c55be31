/*
 * Keeps a ViewRangeInfo for each online player by name: the constructor covers players already
 * online, join replaces it with a fresh one, quit removes it and a teleport marks it. MONITOR
 * priority makes these handlers run after the others.
 */
package com.Quarilor.CMI.Modules.ViewRange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Keeps a ViewRangeInfo for each online player by name, and marks teleports in it.
 */
public class ViewRangeManager implements Listener {

    /**
     * Public and concurrent so other code can read the entries directly.
     */
    public final Map<String, ViewRangeInfo> Info = new ConcurrentHashMap<String, ViewRangeInfo>();

    public ViewRangeManager() {
	for (Player one : Bukkit.getOnlinePlayers())
	    Info.put(one.getName(), new ViewRangeInfo());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
	Info.put(event.getPlayer().getName(), new ViewRangeInfo());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
	Info.remove(event.getPlayer().getName());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
	ViewRangeInfo info = Info.get(event.getPlayer().getName());
	if (info != null)
	    info.setTeleporting(true);
    }
}
