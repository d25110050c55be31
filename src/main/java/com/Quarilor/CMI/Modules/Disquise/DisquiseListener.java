package com.Quarilor.CMI.Modules.Disquise;

import com.Quarilor.CMI.CMI;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class DisquiseListener implements Listener {
    private CMI plugin;

    public DisquiseListener(CMI plugin) {
	this.plugin = plugin;
    }


    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerCommand(PlayerMoveEvent event) {

	// Early exit keeps the per-move cost to an empty-map check while nobody is disguised.
	if (plugin.getDisquiseManager().noOneInDisquise())
	    return;

	Player player = event.getPlayer();

	if (!plugin.getDisquiseManager().inDisquise(player.getUniqueId()))
	    return;

	Entity ent = plugin.getDisquiseManager().getDisquise(player.getUniqueId()).getEnt();

	// Only living entities follow the player; other kinds of entity stay where they are.
	if (ent instanceof LivingEntity)
	    ((LivingEntity) ent).teleport(player.getLocation());
    }
}
