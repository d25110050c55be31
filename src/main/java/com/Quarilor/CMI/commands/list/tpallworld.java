/*
 * Moves players out of one world to a destination. Online players in that world are teleported at
 * once, and offline players are moved afterwards on an asynchronous task by rewriting their saved
 * player files. The tpInfo field holds the target world, destination, teleport counter and running
 * task, and both the command and the task read it. A later call with "cancel" clears the task, and
 * the task checks for that before each file. When the task ends, tpInfo is replaced with a fresh
 * object.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.teleportAll;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tpallworld implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("started", "&eTeleportations started!");
	config.get("current", "&eCurrently teleported &7[amount] &eand &7[files] &echecked files");
	config.get("total", "&eTeleported a total of &7[amount] &eout of the &7[files] &eusers checked");
	config.get("WorldNotFound",
	    "&eWorld by given &7[name] &ename is not loaded. Make sure its correct one. We will use as it is.");
    }

    /**
     * Kept across calls on this command instance, so a world set by an earlier call is still set
     * until the task finishes and replaces this object.
     */
    public teleportAll tpInfo = new teleportAll();

    @Override
    @CAnnotation(priority = 270, info = "&eTeleports ALL players from specific world", args = "[worldName] (worldName;x;y;z(;yaw;pitch)) (-a)", tab = "worlds", regVar = {
	1, 2, 3 }, explanation = "-a variable will teleport everyone who are in no longer existing world to target location", consoleVar = {
	    2, 3 }, alias = true, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Location target = null;

	boolean all = false;

	// Arguments are positional: the first non-flag names the world and the next is parsed as a
	// location; any later ones are ignored.
	for (String one : args) {
	    // "cancel" only stops a job when a task is set; otherwise it is treated like any other
	    // argument.
	    if (one.equalsIgnoreCase("cancel") && (tpInfo.getTask() != null)) {
		tpInfo.getTask().cancel();
		tpInfo.setTask(null);
		return true;
	    }

	    if (one.equalsIgnoreCase("-a")) {
		all = true;
		continue;
	    }
	    // A world that is not loaded is still kept by name, so files that mention it can be
	    // matched.
	    if (tpInfo.getTargetWorld() == null) {
		World w = plugin.getUtilManager().getWorld(one);
		if (w != null) {
		    tpInfo.setTargetWorld(w.getName());
		} else {
		    plugin.info(this, sender, "WorldNotFound", "[name]", one);
		    tpInfo.setTargetWorld(one);
		}
		continue;
	    }

	    if (target == null) {
		target = plugin.getPlayerManager().convertStringToLocation(one, true);
		continue;
	    }
	}

	// An explicit location is cloned, otherwise the sender's position is used; a console sender
	// that gives no location gets false.
	Location dest = null;
	if (target != null)
	    dest = target.clone();
	else if (sender instanceof Player)
	    dest = ((Player) sender).getLocation();

	if (dest == null)
	    return false;

	tpInfo.setDestination(dest);

	plugin.info(this, sender, "started");

	for (Player one : Bukkit.getOnlinePlayers()) {
	    if (one.getLocation().getWorld().getName().equalsIgnoreCase(tpInfo.getTargetWorld())) {
		one.teleport(tpInfo.getDestination());
		tpInfo.addTeleported();
	    }
	}

	final boolean allSending = all;

	// Offline players are moved by rewriting their saved player data files
	tpInfo.setTask(Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {

	    File[] pf = new File(tpInfo.getTargetFolder() + File.separator + "playerdata").listFiles();

	    int currentLoop = 0;
	    int current = 0;
	    for (File one : pf) {

		// A null task means "cancel" was run, so the remaining files are left untouched.
		if (tpInfo.getTask() == null)
		    break;

		String worldName = plugin.getNMS().getWorldName(one);

		// Without -a, only files whose stored world matches are moved; with -a, files whose world
		// cannot be read (null) are moved as well.
		if (allSending ? (worldName != null && !tpInfo.getTargetWorld().equalsIgnoreCase(worldName))
		    : (worldName == null || worldName.isEmpty() || !tpInfo.getTargetWorld().equalsIgnoreCase(worldName)))
		    continue;

		current++;

		// Reports at the 101st matched file with a count of 101, then every further hundred
		// matched files.
		if (currentLoop >= 100) {
		    currentLoop = 0;
		    plugin.info(tpallworld.class.getSimpleName(), sender, "current", "[amount]", tpInfo.getTeleportedCount(), "[files]",
			current);
		}
		currentLoop++;

		plugin.getNMS().setMiscLocation(one, tpInfo.getDestination());
		tpInfo.addTeleported();
	    }

	    // The file count here is every file in the folder, not only the matched ones.
	    plugin.info(tpallworld.class.getSimpleName(), sender, "total", "[amount]", tpInfo.getTeleportedCount(), "[files]",
		pf.length);

	    tpInfo = new teleportAll();
	}));

	return true;
    }
}
