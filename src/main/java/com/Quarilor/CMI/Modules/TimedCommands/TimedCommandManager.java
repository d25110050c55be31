/*
 * addTimed records a user and starts, once, a repeating task that every second checks the user's
 * timed flight and god mode and drops users who have neither left. The two check methods end an
 * expired mode, clearing the user's value and, for an online player, undoing its effect. They are
 * also run with logout true, where a value of 0 (until relog) ends as well.
 */
package com.Quarilor.CMI.Modules.TimedCommands;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Keeps the users with timed flight or god mode and ends each when its time is up, checking once
 * a second.
 */
public class TimedCommandManager {

    private final CMI plugin;
    private final Set<CMIUser> timed = new HashSet<>();
    /**
     * Keeps the repeating task from being started twice.
     */
    private boolean running = false;

    public TimedCommandManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void addTimed(CMIUser user) {
	if (user == null)
	    return;
	timed.add(user);
	if (running)
	    return;
	running = true;
	// First run after 20 ticks, then every 20 ticks.
	plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    private void tick() {
	// Iterates a copy because users are removed inside the loop.
	for (CMIUser one : new HashSet<>(timed)) {
	    checkTFly(one, false);
	    checkTGod(one, false);
	    if (one.getTfly() == null && one.getTgod() == null)
		timed.remove(one);
	}
    }

    /**
     * Ends timed flight once its time is up, or on logout when it lasts until relog.
     */
    public void checkTFly(CMIUser user, boolean logout) {
	Long until = user.getTfly();
	if (until == null)
	    return;
	// 0 means until relog: the second-by-second check skips it and a logout ends it; any other
	// value ends once the time has passed, so until = now - 1 ends.
	if (until == 0 ? !logout : until > System.currentTimeMillis())
	    return;
	user.setTfly(null);
	Player player = user.getPlayer(false);
	// For an offline user only the stored value is cleared.
	if (player == null)
	    return;
	player.setFlying(false);
	player.setAllowFlight(false);
	if (!logout)
	    plugin.info("tfly", player, "disabled");
    }

    /**
     * Ends timed god mode once its time is up, or on logout when it lasts until relog.
     */
    public void checkTGod(CMIUser user, boolean logout) {
	Long until = user.getTgod();
	if (until == null)
	    return;
	if (until == 0 ? !logout : until > System.currentTimeMillis())
	    return;
	user.setTgod(null);
	Player player = user.getPlayer(false);
	if (player == null)
	    return;
	player.setNoDamageTicks(0);
	// Ends the damage immunity and sets the immunity length back to 20 ticks.
	player.setMaximumNoDamageTicks(20);
	if (!logout)
	    plugin.info("tgod", player, "disabled");
    }
}
