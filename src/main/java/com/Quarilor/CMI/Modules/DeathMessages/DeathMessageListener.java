/*
 * Reacts to player deaths caused by an entity while the death message manager is enabled. It
 * passes the player, the damage cause and the damager to the manager. When the manager reports
 * true, the server's own broadcast is blanked.
 */
package com.Quarilor.CMI.Modules.DeathMessages;

import com.Quarilor.CMI.CMI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * With custom death messages on, a player killed by an entity gets the manager's message for the
 * cause in place of the server's.
 */
public class DeathMessageListener implements Listener {

    private final CMI plugin;

    public DeathMessageListener(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * HIGH priority runs after the LOW and NORMAL listeners, so it sees the message as they left
     * it.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onDeath(PlayerDeathEvent event) {
	DeathMessageManager manager = plugin.getDeathMessageManager();
	EntityDamageEvent last = event.getEntity().getLastDamageCause();
	// A null or empty message, as left by another listener that hid it, is left alone, as are
	// deaths not caused by an entity.
	if (!manager.Enabled || !(last instanceof EntityDamageByEntityEvent) || event.getDeathMessage() == null || event.getDeathMessage().isEmpty())
	    return;
	Player player = event.getEntity();
	if (manager.showDeathMessage(player, last.getCause(), ((EntityDamageByEntityEvent) last).getDamager()))
	    event.setDeathMessage("");
    }
}
