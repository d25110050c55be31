/*
 * Handles the random-teleport bounds command: with no arguments it lists every loaded world's
 * settings as clickable lines that prefill an edit command, and with arguments it changes one
 * world's settings. Arguments are order-free tokens sorted by keyword or prefix into nullable
 * holders, so only the values actually given overwrite the current settings. The merged result is
 * written straight into config.yml under a per-world section. It then calls itself with an empty
 * argument array to show the refreshed list.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.RandomTeleport;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class setrt implements Cmd {
    @Override
    public void getExtra(ConfigReader cfg) {
	// Registers the default template for one list line; its placeholders are filled in the listing
	// branch below.
	cfg.get("list", "&6[place]. [world] [enabled] &7[centerX]:[centerZ] &e[maxDist]/[minDist] [type]");
    }

    @Override
    @CAnnotation(priority = 40, info = "&eSet random teleport bounds", args = "(worldName) (center:[x]:[z]) (min:[range]) (max:[range]) (square/circle) (enabled/disabled)", explanation = {}, regVar = { 0, 1, 2, 3, 4, 5, 6 }, consoleVar = { 0, 1, 2, 3, 4, 5, 6 }, tab = { "worlds", "center:%%", "min:%%", "max:%%", "square%%circle", "enabled%%disabled" }, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// An empty argument array is the listing mode, which is also how the method re-enters itself
	// after saving.
	if (args.length == 0) {
	    int place = 0;
	    plugin.sendMessage(sender, LC.info_Spliter);
	    for (World world : Bukkit.getWorlds()) {

		RandomTeleport rt = plugin.getConfigManager().getRandomTeleport(world, true);

		place++;
		RawMessage rm = new RawMessage();

		// A world with no stored settings is still listed, as a fresh default marked disabled.
		if (rt == null) {
		    rt = new RandomTeleport(world);
		    rt.setEnabled(false);
		}

		rm.addText(plugin.getIM(this, "list", "[place]", place, "[world]", rt.getCenter().getWorld().getName(), "[enabled]", rt.isEnabled() ? plugin.getMsg(LC.modify_enabled) : plugin.getMsg(LC.modify_disabled), "[centerX]", rt.getCenter().getBlockX(), "[centerZ]", rt.getCenter().getBlockZ(), "[maxDist]", rt.getMaxDistance(),
		    "[minDist]", rt.getMinDistance(), "[type]", rt.isCircle() ? plugin.getMsg(LC.info_circle) : plugin.getMsg(LC.info_square)));
		rm.addHoverText("Edit");
		// The suggestion rebuilds a full command from the current values, e.g. "/<label> setrt
		// world center:0:0 min:100 max:1000 circle enabled", so a click only needs the changed
		// token edited.
		rm.addSuggestion("/" + plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + world.getName() + " center:" + rt.getCenter().getBlockX() + ":" + rt.getCenter().getBlockZ() + " min:" + rt.getMinDistance() + " max:" + rt.getMaxDistance() + (rt.isCircle() ? " circle" : " square") + (rt.isEnabled() ? " enabled" : " disabled"));
		rm.show(sender);
	    }
	    return true;
	}

	// Each holder stays null unless its token appears, which later tells "keep the existing value"
	// apart from "set it".
	World w = null;
	Integer centerX = null;
	Integer centerZ = null;
	Integer maxDistance = null;
	Integer minDistance = null;
	Boolean circle = null;
	Boolean enabled = null;

	for (String arg : args) {
	    if (arg.equalsIgnoreCase("circle")) {
		circle = true;
		continue;
	    } else if (arg.equalsIgnoreCase("square")) {
		circle = false;
		continue;
	    } else if (arg.equalsIgnoreCase("enabled")) {
		enabled = true;
		continue;
	    } else if (arg.equalsIgnoreCase("disabled")) {
		enabled = false;
		continue;
	    }
	    // Only the first argument that resolves to a world is taken as the target, so a later
	    // world name falls through to the prefix checks and is ignored.
	    if (w == null) {
		World world = plugin.getUtilManager().getWorld(arg);
		if (world != null) {
		    w = world;
		    continue;
		}
	    }
	    if (arg.toLowerCase().startsWith("center:")) {
		String value = arg.substring("center:".length());
		// "center:100:-200" sets X=100 and Z=-200, while "center:100" has no second colon and is
		// skipped without error; "center:100:" splits to one element, the index fails and the
		// command returns false.
		if (value.contains(":")) {
		    String[] split = value.split(":");
		    try {
			centerX = Integer.parseInt(split[0]);
			centerZ = Integer.parseInt(split[1]);
		    } catch (Exception e) {
			return false;
		    }
		    continue;
		}
	    }
	    if (arg.toLowerCase().startsWith("min:")) {
		String value = arg.substring("min:".length());
		try {
		    minDistance = Integer.parseInt(value);
		} catch (Exception e) {
		    return false;
		}
		continue;
	    }
	    if (arg.toLowerCase().startsWith("max:")) {
		String value = arg.substring("max:".length());
		try {
		    maxDistance = Integer.parseInt(value);
		} catch (Exception e) {
		    return false;
		}
		continue;
	    }
	}

	// Without a world argument a player targets their own world; the console must name one or get
	// false.
	if (w == null && sender instanceof Player) {
	    w = ((Player) sender).getWorld();
	}

	if (w == null)
	    return false;

	RandomTeleport sampleRT = plugin.getConfigManager().getRandomTeleport(w, true);

	// Dots in the world name become underscores so they don't create extra config nesting;
	// "my.world" maps to "RandomTeleportation.Worlds.my_world.".
	String section = "RandomTeleportation.Worlds." + w.getName().replace(".", "_") + ".";

	RandomTeleport rt = sampleRT;
	if (rt == null) {
	    rt = new RandomTeleport(w);
	}

	if (centerX != null) {
	    // Each axis is changed on a clone of the center and stored back with setCenter, so one
	    // axis can change without touching the other.
	    Location loc = rt.getCenter().clone();
	    loc.setX(centerX);
	    rt.setCenter(loc);
	}
	if (centerZ != null) {
	    Location loc = rt.getCenter().clone();
	    loc.setZ(centerZ);
	    rt.setCenter(loc);
	}

	if (maxDistance != null) {
	    rt.setMaxDistance(maxDistance);
	}

	if (minDistance != null) {
	    rt.setMinDistance(minDistance);
	}

	if (enabled != null)
	    rt.setEnabled(enabled);

	if (circle != null)
	    rt.setCircle(circle);

	// The file is reloaded from disk and every key of the section is rewritten from the merged
	// object, not just the keys that changed.
	File systemFile = new File(plugin.getDataFolder(), "config.yml");
	YamlConfiguration config = YamlConfiguration.loadConfiguration(systemFile);
	config.options().copyDefaults(true);
	config.set(section + "Enabled", rt.isEnabled());

	config.set(section + "MaxRange", rt.getMaxDistance());

	config.set(section + "MinRange", rt.getMinDistance());

	config.set(section + "CenterX", rt.getCenter().getBlockX());

	config.set(section + "CenterZ", rt.getCenter().getBlockZ());

	config.set(section + "Circle", rt.isCircle());

	try {
	    config.save(systemFile);
	} catch (IOException e) {
	    e.printStackTrace();
	}

	// Reuses the listing branch to show the updated values to the sender.
	perform(plugin, sender, new String[0]);
	return true;
    }
}
