/*
 * Handles a random-teleport command. It reads an optional world and target player from the
 * arguments and resolves the user. If that world has no random-teleport setup, it lists the
 * enabled worlds instead. A static map of last-use times per player UUID enforces a cooldown
 * unless the sender has the bypass permission. On 1.14 and later the location search runs in an
 * async task and the teleport is scheduled back on the main thread; on older versions both run
 * inline.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.RandomTeleport;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class rt implements Cmd {

	@Override
	public void getExtra(ConfigReader config) {
		// Supplies default texts for the message keys used below; bracketed tokens are filled in
		// by the later info calls.
		config.get("posible", "&ePossible worlds: &6[worlds]");
		config.get("tpLimit", "&eYou can't teleport so fast, please wait &6[time] &eand try again");
		config.get("IncorrectLocation", "&6Could not find correct teleport location, please wait &e[time] &6and try again.");
		config.get("teleported", "!actionbar!&6Whoosh!!!");
	}

	@Override
	@CAnnotation(priority = 40, info = "&eTeleports to random location", args = "(playerName) (worldName)", tab = { "playername", "worlds" }, explanation = {}, regVar = { 0, 1, 2 }, consoleVar = { 1, 2 }, others = true)
	public Boolean perform(final CMI plugin, final CommandSender sender, final String[] args) {
		World world = null;
		String targetName = null;
		// The first argument that names a known world becomes the world, and every other argument
		// overwrites the target name, so the last such argument wins: "Steve world_nether" gives
		// target Steve and world world_nether.
		for (String oneArg : args) {
			if (world == null) {
				World dummy = plugin.getUtilManager().getWorld(oneArg);
				if (dummy != null) {
					world = dummy;
					continue;
				}
			}
			targetName = oneArg;
		}

		CMIUser user = plugin.getUser(sender, targetName, this);
		if (user == null)
			return null;
		// With no world argument, the user's current world is used.
		if (world == null)
			world = user.getLocation().getWorld();

		final World finalWorld = world;

		RandomTeleport prt = plugin.getConfigManager().getRandomTeleport(world);
		if (prt == null) {
			// Builds a comma-separated list of the world names of enabled setups only.
			String worlds = "";
			for (Map.Entry<?, RandomTeleport> one : plugin.getConfigManager().getRandomTeleports().entrySet()) {
				if (!one.getValue().isEnabled())
					continue;
				if (!worlds.isEmpty())
					worlds += ", ";
				worlds += one.getValue().getCenter().getWorld().getName();
			}
			plugin.info(this, sender, "posible", "[worlds]", worlds);
			return true;
		}

		int cooldownSeconds = plugin.getConfigManager().getRandomTeleportCooldown();
		Long lastUse = map.get(user.getUniqueId());
		// Example: with a 60-second cooldown and a last use 20 s ago, 60000 ms exceeds the 20000
		// ms elapsed, so the remaining 40000 ms is reported.
		if (lastUse != null && !PermissionsManager.CMIPerm.randomteleport_cooldownbypass.hasPermission(sender, false) && lastUse + cooldownSeconds * 1000 > System.currentTimeMillis()) {
			long duration = (cooldownSeconds * 1000) - (System.currentTimeMillis() - lastUse);
			plugin.info(this, sender, "tpLimit", "[time]", plugin.getTimeManager().to24hourShort(duration));
			return true;
		}

		if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_14_R1)) {
			// The time is stored before the async search starts, so repeat commands during the
			// search already hit the cooldown.
			map.put(user.getUniqueId(), System.currentTimeMillis());
			Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
				@Override
				public void run() {

					Location loc = plugin.getTeleportations().getRandomLocation(user.getPlayer(), finalWorld);

					if (loc == null) {
						plugin.info("rt", sender, "IncorrectLocation", "[time]", plugin.getTimeManager().to24hourShort(cooldownSeconds * 1000L));
						return;
					}

					// Moves the teleport back onto the main thread, one tick later.
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
						@Override
						public void run() {
							if (plugin.getTeleportations().teleport(user.getPlayer(), loc, Teleportations.TeleportType.randomTp) && user.isOnline())
								plugin.info("rt", user, "teleported");
						}
					}, 1L);
				}
			});
		} else {
			Location loc = plugin.getTeleportations().getRandomLocation(user.getPlayer(), finalWorld);

			// The time is stored even when no location is found, so a failed attempt still starts
			// the cooldown.
			map.put(user.getUniqueId(), System.currentTimeMillis());

			if (loc == null) {
				plugin.info("rt", sender, "IncorrectLocation", "[time]", plugin.getTimeManager().to24hourShort(cooldownSeconds * 1000L));
				return null;
			}

			if (plugin.getTeleportations().teleport(user.getPlayer(), loc, Teleportations.TeleportType.randomTp) && user.isOnline())
				plugin.info("rt", user, "teleported");
		}

		return true;
	}

	/**
	 * Shared by every invocation and keyed by player UUID, it holds the epoch milliseconds of the
	 * last use; this class only adds or overwrites entries.
	 */
	public static HashMap<UUID, Long> map = new HashMap<UUID, Long>();
}
