/*
 * Draws a compass into a boss bar title for each player. Player moves are throttled per player by
 * a configured interval, then a task off the main thread rebuilds the title. It turns the
 * configured shape string so it follows the player's yaw and puts icons where home, spawn, last
 * death or compass target lie. Changing the held slot removes the bar when a compass is required
 * and neither hand will hold one. compassCheck keeps the last update time per player, and players
 * in compassToggle get no updates.
 */
package com.Quarilor.CMI.AllListeners;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMILocation;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.BossBar.BossBarInfo;
import com.Quarilor.CMI.utils.SpawnUtil;
import com.Quarilor.CMI.utils.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class BossBarCompassListener implements Listener {
    private CMI plugin;

    public BossBarCompassListener(CMI plugin) {this.plugin = plugin;}

    /**
     * Last accepted update time in milliseconds, per player UUID; only PlayerMoveEvent reads and
     * writes it.
     */
    HashMap<UUID, Long> compassCheck = new HashMap<UUID, Long>();

    /**
     * Public and static, so the set is shared by every instance; players in it are skipped by the
     * move handler.
     */
    public static Set<UUID> compassToggle = new HashSet<UUID>();

    @EventHandler(priority = EventPriority.MONITOR)
    public void PlayerItemHeldEvent(PlayerItemHeldEvent event) {
        if (event.isCancelled())
            return;

        if (!plugin.getConfigManager().isBossBarCompassEnabled())
            return;

        // Swapping items only matters when the compass must be held; otherwise the bar is left
        // alone here.
        if (!plugin.getConfigManager().isCompassRequireCompass())
            return;

        // The item is read from the new slot number because the held slot has not switched yet
        // when this event fires.
        ItemStack slot = event.getPlayer().getInventory().getItem(event.getNewSlot());

        if (slot != null && slot.getType().equals(Material.COMPASS))
            return;

        CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());

        if (user == null)
            return;

        ItemStack offSlot = user.getItemInOffHand();

        // A compass in the off hand also keeps the bar.
        if (offSlot != null && offSlot.getType().equals(Material.COMPASS))
            return;

        BossBarInfo bb = user.getBossBar("CMICompass");

        if (bb == null)
            return;

        user.removeBossBar(bb);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void PlayerMoveEvent(PlayerMoveEvent event) {

	if (event.isCancelled())
	    return;

	if (!plugin.getConfigManager().isBossBarCompassEnabled())
	    return;

	Location l = event.getTo();

	Player p = event.getPlayer();
	if (compassToggle.contains(p.getUniqueId()))
	    return;

	Long u = compassCheck.get(event.getPlayer().getUniqueId());
	// Example: last update at 1000 with an interval of 500, so a move at 1400 returns and a move
	// at 1501 is stored and rebuilds the bar.
	if (u == null || u + plugin.getConfigManager().getCompassUpdateInterval() < System.currentTimeMillis()) {
	    compassCheck.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
	} else
	    return;

	// Everything below runs asynchronously, so the move event itself is never delayed by building
	// the title.
	Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
	    @Override
	    public void run() {

		CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());

		// With the compass requirement on, the task returns unless one hand holds a compass.
		if (plugin.getConfigManager().isCompassRequireCompass() && (user.getItemInHand() == null && user.getItemInOffHand() == null || !user.getItemInHand().getType().equals(Material.COMPASS) &&
		    !user.getItemInOffHand().getType().equals(Material.COMPASS)))
		    return;

		if (user == null)
		    return;

		BossBarInfo bb = user.getBossBar("CMICompass");
		// The bar is created only once and then reused; failures in setColor and setStyle are
		// swallowed so the title is still set.
		if (bb == null) {
		    bb = new BossBarInfo(user, "CMICompass");
		    user.addBossBar(bb);
		    bb.setKeepForTicks(60);
		    try {
			bb.setColor(BarColor.WHITE);
		    } catch (Exception e) {
                    }
		}

		try {
		    bb.setStyle(BarStyle.SOLID);
		} catch (Exception e) {
                }

		String directions = plugin.getConfigManager().getCompassShape();

		// Degrees covered by one character; a 36-character shape gives 10 degrees each.
		double angle = 360D / directions.length();

		Location death = Config.CompassShowDeath ? user.getDeathLoc() : null;
		CMILocation home = null;

		if (Config.CompassShowHome) {
		    try {
			// Uses the default named home, else the first home in the list, else no home; any
			// exception leaves home null.
			home = user.getHome(CMI.getInstance().getHomeManager().getDefaultHomeName()) != null ? user.getHome(CMI.getInstance().getHomeManager().getDefaultHomeName()).getLoc() :
			    user.getHomes().isEmpty() ? null : user.getHome(user.getHomesList().get(0)).getLoc();
		    } catch (Exception e) {
                    }
		}

		// Checked before the player-based lookups below, which need an online player.
		if (!user.isOnline())
		    return;

		Location s = Config.CompassShowSpawn ? SpawnUtil.getSpawnPoint(user.getPlayer()) : null;
		Location compassTarget = Config.CompassShowCompass ? user.getPlayer().getCompassTarget() : null;

		Integer deathInt = death != null ? shapeIndex(user.getPlayer().getLocation(), death, angle) : null;
		Integer homeInt = home != null ? shapeIndex(user.getPlayer().getLocation(), home, angle) : null;
		Integer spawnInt = s != null ? shapeIndex(user.getPlayer().getLocation(), s, angle) : null;
		Integer compassInt = compassTarget != null ? shapeIndex(user.getPlayer().getLocation(), compassTarget, angle) : null;

		// The yaw is cut to an int and shifted by 540 then mod 360; yaw 0 gives 180, which is
		// index 18 with 10-degree steps.
		int direction = (int) Math.floor((((int) l.getYaw() + 540) % 360 / angle));

		int half = (int) Math.floor(directions.length() / 2D);
		int side = direction < 0 ? directions.length() - Math.abs(direction) : direction;
		if (side < 0)
		    side = 0;

		// The title starts at side and wraps, so this index lands near the middle: with 36
		// characters and side 18 it is 35, the 18th character drawn.
		int highlightIndex = side - half - 1;
		highlightIndex = highlightIndex < 0 ? directions.length() - Math.abs(highlightIndex) : highlightIndex;

		String result = plugin.getConfigManager().getCompassColor();

		for (int i = 0; i < directions.length(); i++) {

		    // Wraps back to the start of the shape once the end is passed.
		    if (side >= directions.length())
			side = 0;

		    // When markers share an index, home wins over spawn, spawn over death, and death over
		    // the compass target.
		    if (homeInt != null && side == homeInt) {
			// The colour is taken before the icon is added, so text after the icon goes back to
			// the earlier colour.
			String c = Util.CMIChatColor.getLastColors(result);
			if (side == highlightIndex)
			    result += "&f&n" + plugin.getConfigManager().getCompassHomeIcon() + c;
			else
			    result += "&2" + plugin.getConfigManager().getCompassHomeIcon() + c;
		    } else if (spawnInt != null && side == spawnInt) {
			String c = Util.CMIChatColor.getLastColors(result);
			if (side == highlightIndex)
			    result += "&f&n" + plugin.getConfigManager().getCompassSpawnIcon() + c;
			else
			    result += "&5&l" + plugin.getConfigManager().getCompassSpawnIcon() + c;
		    } else if (deathInt != null && side == deathInt) {
			String c = Util.CMIChatColor.getLastColors(result);
			if (side == highlightIndex)
			    result += "&f&n" + plugin.getConfigManager().getCompassDeathIcon() + c;
			else
			    result += "&c" + plugin.getConfigManager().getCompassDeathIcon() + c;
		    } else if (compassInt != null && side == compassInt) {
			String c = Util.CMIChatColor.getLastColors(result);
			if (side == highlightIndex)
			    result += "&f&n" + plugin.getConfigManager().getCompassTargetIcon() + c;
			else
			    result += "&5" + plugin.getConfigManager().getCompassTargetIcon() + c;
		    } else if (side == highlightIndex) {
			String c = Util.CMIChatColor.getLastColors(result);
			result += "&f&n" + directions.charAt(side) + c;
		    } else {
			result += directions.charAt(side);
		    }

		    side++;
		}

		bb.setTitleOfBar(result);

		user.addBossBar(bb);
	    }
	});

    }

    /**
     * Uses the same +540 mod 360 mapping as the player's yaw, so marker indices can be compared
     * directly with side.
     */
    private Integer shapeIndex(Location l1, Location l2, double angle) {
	if (l1 == null || l2 == null)
	    return null;

	Double num = (getYaw(l1, l2) + 540) % 360;

	return (int) Math.floor(num / angle);
    }

    private static double getYaw(Location me, Location target) {
	// The vector runs from the target toward me; the yaw is read from a clone so the caller's
	// location is not changed.
	Vector vector = me.toVector().subtract(target.toVector());
	Location temp = me.clone();
	temp.setDirection(vector);

	return temp.getYaw();
    }
}
