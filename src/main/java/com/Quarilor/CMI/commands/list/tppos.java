/*
 * Teleports a target player to typed coordinates, optionally in another world, with pitch, yaw and
 * a random horizontal spread. One pass over the arguments fills numeric slots in the order x, y,
 * z, pitch, yaw and two further integers, and tokens that fail to parse fall through to the world,
 * -rng:, -s and name checks. A leading ~ makes a coordinate an offset from the player's current
 * position. The spread is applied before the map-limit check, and success goes to the sender's
 * action bar unless silenced.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tppos implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
        c.get("feedback", "&eYou have been teleported ([world],[x],[y],[z]).");
        c.get("feedbackOther", "&e[playerDisplayName] have been teleported ([world],[x],[y],[z]).");
    }

    @Override
    @CAnnotation(priority = 45, info = "&eTeleports to location", args = "(-p:playerName) [x] [y] [z] (world) (pitch) (yaw) (-rng:[range])", tab = { "currentX",
					"currentY", "currentZ", "worlds", "currentPitch", "currentYaw", "%%-rng:" }, explanation = {}, regVar = { -2, -1, -100 }, consoleVar = { -2, -1, -100 }, alias = true, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	World world = null;
	String name = null;
	Double tX = null;
	int typeX = 0;
	Double tY = null;
	int typeY = 0;
	Double tZ = null;
	int typeZ = 0;
	Float pitch = null;
	Float yaw = null;
	Integer checkedplace = null;
	Integer scani = null;
	Integer range = null;
	Boolean silent = false;
	// Each token is tried as the next empty numeric slot first, so while a slot remains a number
	// never reaches the world or name checks; once every slot is full, a number falls through and
	// can become a world or a name.
	for (String one : args) {
	    if (one.startsWith("-p:")) {
		name = one.substring("-p:".length());
		continue;
	    }
	    try {
		if (tX == null) {
		    // A bare ~ means offset 0 and ~5 means +5; typeX = 1 marks the value as relative when
		    // the location is built below.
		    if (one.startsWith("~")) {
			tX = one.length() == 1 ? 0D : Double.parseDouble(one.substring(1));
			typeX = 1;
			continue;
		    }
		    tX = Double.parseDouble(one);
		    continue;
		}
		if (tY == null) {
		    if (one.startsWith("~")) {
			tY = one.length() == 1 ? 0D : Double.parseDouble(one.substring(1));
			typeY = 1;
			continue;
		    }
		    tY = Double.parseDouble(one);
		    continue;
		}
		if (tZ == null) {
		    if (one.startsWith("~")) {
			tZ = one.length() == 1 ? 0D : Double.parseDouble(one.substring(1));
			typeZ = 1;
			continue;
		    }
		    tZ = Double.parseDouble(one);
		    continue;
		}
		if (pitch == null) {
		    pitch = Float.parseFloat(one);
		    continue;
		}
		if (yaw == null) {
		    yaw = Float.parseFloat(one);
		    continue;
		}
		if (checkedplace == null) {
		    checkedplace = Integer.parseInt(one);
		    continue;
		}
		if (scani == null) {
		    scani = Integer.parseInt(one);
		    continue;
		}
	    } catch (Exception e) {
	    }
	    // Reached when the token did not parse as a number or every numeric slot is already
	    // filled; the swallowed exception is what routes world names and flags here.
	    if (world == null) {
		World found = null;
		for (World w : Bukkit.getWorlds()) {
		    if (w.getName().equalsIgnoreCase(one)) {
			found = w;
			break;
		    }
		}
		if (found != null) {
		    world = found;
		    continue;
		}
	    }
	    if (one.startsWith("-rng:")) {
		try {
		    range = Integer.parseInt(one.substring("-rng:".length(), one.length()));
		    continue;
		} catch (Exception e) {
		}
	    }
	    // -s is consumed even without the silent permission, so it is never taken as a player
	    // name.
	    if (one.equalsIgnoreCase("-s")) {
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender)) {
		    silent = true;
		}
		continue;
	    }
	    if (one.equalsIgnoreCase("true") || one.equalsIgnoreCase("false"))
		continue;
	    // Any other token becomes the target name, so with several unmatched tokens the last one
	    // wins.
	    name = one;
	}

	Player player = plugin.getTarget(sender, name, this);
	if (player == null)
	    return null;

	if (world == null)
	    world = player.getWorld();

	if (world == null) {
	    sender.sendMessage(plugin.getLM().getMessage("info.NoWorld"));
	    return null;
	}

	Location loc = null;

	// All three coordinates are required; with the player at x=100, "~5" gives x=105 while "5"
	// gives x=5.
	if (tX != null && tY != null && tZ != null) {
	    loc = new Location(world, typeX != 0 ? player.getLocation().getX() + tX : tX, typeY != 0 ? player.getLocation().getY() + tY : tY,
			       typeZ != 0 ? player.getLocation().getZ() + tZ : tZ);
	}

	if (loc == null) {
	    sender.sendMessage(plugin.getLM().getDefaultMessage("info.IncorrectLocation"));
	    return null;
	}

	if (range != null && range > 0) {
	    Random r = new Random(System.currentTimeMillis());
	    for (int i = 0; i < 10; i++) {
		Location nloc = loc.clone();
		// Offsets are drawn in tenths of a block: range 3 gives nextInt(60) minus 30, divided by
		// 10, so -3.0 to 2.9 on x and z. A candidate with any entity within 2 blocks is retried up
		// to 10 times; if every try is crowded the original spot is kept, and if the lookup throws
		// the candidate is used anyway.
		nloc.add((r.nextInt(range * 10 * 2) - range * 10) / 10d, 0, (r.nextInt(range * 10 * 2) - range * 10) / 10d);
		try {
		    if (!nloc.getWorld().getNearbyEntities(nloc, 2, 2, 2).isEmpty())
			continue;
		} catch (Throwable e) {
		    loc = nloc.clone();
		    break;
		}
		loc = nloc.clone();
		break;
	    }
	}

	if (pitch != null) {
	    loc.setPitch(pitch);
	} else {
	    loc.setPitch(player.getLocation().getPitch());
	}

	if (yaw != null) {
	    loc.setYaw(yaw);
	} else {
	    loc.setYaw(player.getLocation().getYaw());
	}

	long range1 = 30000000;

	// Only x and z are limited to plus or minus 30,000,000, and this path returns false rather
	// than null.
	if (loc.getX() > range1 || loc.getX() < -range1 || loc.getZ() > range1 || loc.getZ() < -range1) {
	    plugin.sendMessage(sender, LC.info_mapLimit);
	    return false;
	}

	// These run before the teleport, so they apply even when the teleport below fails.
	if (checkedplace != null) {
	    plugin.getScanManager().setCheckedPlace(player, checkedplace);
	}
	if (scani != null) {
	    Bukkit.dispatchCommand(player, "cmi scan i " + scani);
	}

	if (!plugin.getTeleportations().teleport(sender, player, loc, true, Teleportations.TeleportType.TpPos))
	    return null;

	Snd snd = new Snd().setSender(sender).setTarget(player);

	if (!silent) {
	    if (sender.getName().equals(player.getName())) {
		plugin.getActionBar().send(sender, plugin.getIM(this, "feedback", loc, snd));
	    } else {
		plugin.getActionBar().send(sender, plugin.getIM(this, "feedbackOther", loc, snd));
	    }
	}
	return true;
    }
}
