/*
 * Implements a chunk-scan command that either acts on the caller's existing scan or builds and
 * starts a new one. Each scan is a FixChunkInfo stored in the chunk-fix manager's scansBySender
 * map under the sender's name, so every subcommand first looks up that entry. Subcommands pause or
 * resume it, stop it, page through its found chunks, regenerate them, print statistics, or tune
 * speed, autospeed and messages. Any other arguments are parsed as world, range and center options
 * for a new scan, which replaces the sender's earlier entry and is handed to loadRegionFile to
 * begin work.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.ChunkInfo;
import com.Quarilor.CMI.Containers.FixChunkInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Handles /cmi fixchunk: starts a per-sender chunk scan and pauses, resumes, reports or repairs
 * it. Scan state is kept in scansBySender under the sender's name.
 */
public class fixchunk implements Cmd {
    /**
     * Registers default locale texts for this command; perform later fills their bracketed
     * placeholders through getIM, info and getIML.
     */
    @Override
    public void getExtra(ConfigReader c) {
	c.get("startScanning", "&eFound &6[amount] &echunks to check. Starting!");
	c.get("paused", "&eScanning paused, to continue use &6/cmi fixchunk continue.");
	c.get("continuing", "&eScanning continuing");
	c.get("stoped", "&eScanning stopped. You can check the results with /cmi fixchunk info");
	c.get("speedChange", "&eSpeed changed to [amount]");
	c.get("autospeedChange", "&eAutoSpeed changed to [state]");
	c.get("messagesChange", "&eMessage state changed to [state]");
	c.get("NoInfo", "&eThere is no info");
	c.get("InfoShow", "&6TPS: &3[tps] &6Left &e[left] &6(&e[min]m:[sec]s&6) &6Speed: &e[speed] &6Found: &e[found]");
	c.get("scanList", "&2[number]. &7X:&f[x] &7Z:&f[z]");
	c.get("finished", "&eScanning finished, use &6/cmi fixchunk fix &eto fix found issues. &cChunks will be regenerated!");
	c.get("fixed", "&2[number] &echunks fixed");
	c.get("total", "&eChecking from [current]/[until] from total of [total]");

	// A multi-line template; the stats subcommand replaces each placeholder line by line and sends
	// every line separately.
	c.get("stats", Arrays.asList(
	    "&e************************************************************",
	    "&e* &6Chunks: &e[checked]/[total]",
	    "&e* &6Scan range: &e[range]",
	    "&e* &6Scan speed: &e[scanspeed] &6(&e[autospeed]&6)",
	    "&e* &6Real speed: &e[cps] &6CPS (&e[avgcps] avg&6)",
	    "&e* &6World: &e[world]",
	    "&e* &6Found: &e[found]",
	    "&e* &6Time: &e[min]min [sec]sec",
	    "&e************************************************************"
	    ));
    }

    @CAnnotation(info = "&eScans for damaged chunks",
	args = "&ew &6[worldName]&e r &6[range in chunks]&e c &6[x:z]&e ",
	explanation = { "&6SubCommands:",
		"- &6stats &e- show current scanning stats",
		"- &6pause &e- pause scaning",
		"- &6continue &e- continue scaning",
		"- &6stop &e- stop scaning",
		"- &6stopall &e- stop all scanings",
		"- &6speed [amount] &e- set current scan speed",
		"- &6autospeed [true/false] &e- set autospeed turned off or on",
		"- &6messages [true/false] &e- set message output to off or on",
		"Example:",
		"/fixchunk w LT_Craft",
		"/fixchunk w LT_Craft r 50 c 1024:-2048",
		"/fixchunk w LT_Craft r g",
		"/fixchunk fix" },
	regVar = -100,
	consoleVar = -100,
	alias = true,
	others = false
	)
    @Override
    public Boolean perform(final CMI plugin, final CommandSender sender, String[] args) {

	// Pause only acts when the sender has a running scan; otherwise it returns without any
	// message.
	if (args.length == 1 && (args[0].equalsIgnoreCase("pause") || args[0].equalsIgnoreCase("p"))) {
	    if (plugin.getChunkFixManager().scansBySender.containsKey(sender.getName()) && plugin.getChunkFixManager().scansBySender.get(sender.getName()).isRunning()) {
		plugin.getActionBar().send(sender, plugin.getIM(this, "paused"));
		plugin.getChunkFixManager().scansBySender.get(sender.getName()).setRunning(false);
		return true;
	    }
	    return true;
	} else if (args.length == 1 && (args[0].equalsIgnoreCase("continue") || args[0].equalsIgnoreCase("c"))) {
	    // Resuming resets the start time and calls loadRegionFile again, so the elapsed time used
	    // by the stats estimates counts only from this resume.
	    if (plugin.getChunkFixManager().scansBySender.containsKey(sender.getName()) && !plugin.getChunkFixManager().scansBySender.get(sender.getName()).isRunning()) {
		plugin.getActionBar().send(sender, plugin.getIM(this, "continuing"));
		plugin.getChunkFixManager().scansBySender.get(sender.getName()).setRunning(true);

		plugin.getChunkFixManager().scansBySender.get(sender.getName()).setStartTime();
		plugin.getChunkFixManager().loadRegionFile(plugin.getChunkFixManager().scansBySender.get(sender.getName()));
		return true;
	    }
	    return true;
	} else if (args.length == 1 && (args[0].equalsIgnoreCase("stop") || args[0].equalsIgnoreCase("s"))) {
	    // Stop clears the running flag just as pause does, but the entry stays in the map, so its
	    // results remain available to info and fix.
	    if (plugin.getChunkFixManager().scansBySender.containsKey(sender.getName()) && plugin.getChunkFixManager().scansBySender.get(sender.getName()).isRunning()) {
		plugin.info(this, sender, "stoped");
		plugin.getChunkFixManager().scansBySender.get(sender.getName()).setRunning(false);
		return true;
	    }
	    return true;
	} else if (args.length == 1 && (args[0].equalsIgnoreCase("stopall"))) {
	    // Stops every running scan, whoever started it, and reports to each scan's own sender
	    // rather than the caller.
	    for (Map.Entry<String, FixChunkInfo> entry : plugin.getChunkFixManager().scansBySender.entrySet()) {
		FixChunkInfo fci = entry.getValue();
		if (!fci.isRunning())
		    continue;
		plugin.info(this, fci.getSender(), "stoped");
		fci.setRunning(false);
	    }
	    return true;
	}

	// Lists found chunks ten per page. For page 2 the first shown entry is 11 and the last is 20,
	// or fewer if the list ends sooner.
	if (args.length >= 1 && (args[0].equalsIgnoreCase("i") || args[0].equalsIgnoreCase("info"))) {

	    boolean sent = true;

	    if (plugin.getChunkFixManager().scansBySender.containsKey(sender.getName())) {
		int page = 1;
		try {
		    if (args.length == 2)
			page = Integer.parseInt(args[1]);
		} catch (NumberFormatException e) {
		    plugin.sendMessage(sender, LC.info_UseInteger);
		    plugin.getCommandManager().sendUsage(sender, this.getClass().getSimpleName());
		    return true;
		}
		// Zero or negative page numbers fall back to the first page.
		if (page < 1)
		    page = 1;

		List<ChunkInfo> result = plugin.getChunkFixManager().scansBySender.get(sender.getName()).getChunksResult();
		if (result.isEmpty())
		    sent = false;
		else {
		    // A page that starts past the end of the result list returns silently, with no NoInfo
		    // message.
		    if (((page * 10) - 10) >= result.size())
			return true;

		    int total = result.size();

		    plugin.info(this, sender, "finished");
		    // The [until] value is capped at the list size, so for 23 results page 3 reads 21/23.
		    plugin.info(this, sender, "total", "[current]", (page * 10) - 9, "[until]", page * 10 > total ? total : page * 10, "[total]", total);

		    int start = page * 10 - 10;
		    int end = start + 10;
		    int count = 0;
		    // Counting is 1-based: entries with count up to start are skipped, and the loop stops
		    // once count passes end.
		    for (ChunkInfo i : result) {
			count++;

			if (count <= start)
			    continue;

			if (count > end)
			    break;

			int x = i.getX();
			int z = i.getZ();

			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getIM(this, "scanList").replace("[number]", count + "").replace("[x]", x + "").replace("[z]",
			    z + "")));
			if (count > end)
			    break;
		    }
		}
	    } else
		sent = false;

	    if (!sent)
		plugin.info(this, sender, "NoInfo");

	    return true;
	}

	// Regenerates every chunk in the result list, not one page, then refreshes, unloads and
	// reloads each one.
	if (args.length >= 1 && args[0].equalsIgnoreCase("fix")) {
	    boolean sent = true;
	    if (plugin.getChunkFixManager().scansBySender.containsKey(sender.getName())) {
		int page = 1;
		try {
		    if (args.length == 2)
			page = Integer.parseInt(args[1]);
		} catch (NumberFormatException e) {
		    plugin.sendMessage(sender, LC.info_UseInteger);
		    return true;
		}
		if (page < 1)
		    page = 1;

		List<ChunkInfo> result = plugin.getChunkFixManager().scansBySender.get(sender.getName()).getChunksResult();
		if (result.isEmpty())
		    sent = false;
		else {
		    int count = 0;
		    for (ChunkInfo i : result) {
			int x = i.getX();
			int z = i.getZ();
			try {
			    i.getW().regenerateChunk(x, z);
			    i.getW().refreshChunk(x, z);
			    i.getW().unloadChunkRequest(x, z);
			    i.getW().loadChunk(x, z);
			    // Only chunks whose whole sequence finished without an exception are counted in
			    // the fixed total.
			    count++;
			} catch (Exception e) {
			}
		    }
		    plugin.info(this, sender, "fixed", "[number]", count);
		    // The scan entry is dropped after fixing, so a second fix or info call reports NoInfo.
		    plugin.getChunkFixManager().scansBySender.remove(sender.getName());
		}
	    } else
		sent = false;

	    if (!sent)
		plugin.info(this, sender, "NoInfo");

	    return true;
	}

	if (args.length >= 1 && args[0].equalsIgnoreCase("stats")) {
	    if (args.length > 1) {
		plugin.getCommandManager().sendUsage(sender, this.getClass().getSimpleName());
		return true;
	    }
	    if (!plugin.getChunkFixManager().scansBySender.containsKey(sender.getName())) {
		plugin.info(this, sender, "NoInfo");
		return true;
	    }
	    FixChunkInfo fci = plugin.getChunkFixManager().scansBySender.get(sender.getName());

	    // In region mode progress is counted in whole regions, each worth 1024 chunks (32 by 32),
	    // to match the total set when the scan started.
	    double total = fci.getTotal();
	    double checked = 0D;
	    if (fci.isOnlyChunks()) {
		checked = fci.getChunkChecked();
	    } else {
		checked = fci.getRegionChecked() * 1024D;
	    }
	    // Forcing at least one checked chunk keeps the divisions below from dividing by zero
	    // before any progress.
	    if (checked == 0D)
		checked = 1D;
	    // Remaining seconds equal remaining chunks times whole milliseconds per checked chunk,
	    // divided by 1000. With 1024 total, 256 checked and 5000 ms elapsed, 19 ms per chunk gives
	    // 768 × 19 / 1000 = 14 seconds.
	    int time = (int) ((total - checked) * (long) ((System.currentTimeMillis() - fci.getStartTime()) / checked) / 1000D);
	    int min = time / 60;
	    int sec = time - min * 60;
	    // The difference from the value stored at the previous stats call gives the chunks checked
	    // since then; storing the new value resets that baseline.
	    double cpsLast = checked - fci.getChunksCkeckedLast();
	    fci.setChunksCkeckedLast(checked);

	    // Milliseconds since the previous stats call divided by the chunks checked since then,
	    // scaled by 100; it shows as zero while the scan is not running.
	    double cps = (double) (System.currentTimeMillis() - fci.getShowInfo()) / cpsLast * 100D;

	    if (!fci.isRunning())
		cps = 0;

	    // The same ratio over the whole time since the start or last resume, also zeroed while the
	    // scan is not running.
	    double cpsTotal = (double) (System.currentTimeMillis() - fci.getStartTime()) / checked * 100D;
	    if (!fci.isRunning())
		cpsTotal = 0;

	    fci.setChunksCkeckedLast(checked);
	    fci.setShowInfo(System.currentTimeMillis());

	    for (String s : plugin.getIML(this, "stats")) {
		// A range of -1 is shown as G, which is how a scan without a chunk range appears.
		sender.sendMessage(s.replace("[checked]", checked + "").replace("[total]", total + "").replace("[range]",
		    fci.getRange() == -1 ? "G" : fci.getRange() + "").replace("[scanspeed]", fci.getSpeed() + "").replace("[autospeed]", fci.isAutoSpeed() + "").replace("[cps]",
			String.format("%.2f", cps) + "").replace("[avgcps]", String.format("%.2f", cpsTotal) + "").replace("[world]", fci.getWorld().getName()).replace("[found]",
			    fci.getFound() + "").replace("[min]", min + "").replace("[sec]", sec + ""));
	    }
	    return true;
	}

	// Without the speed permission this branch is skipped and the arguments fall through to the
	// new-scan parser below.
	if (args.length == 2 && args[0].equalsIgnoreCase("speed") && PermissionsManager.CMIPerm.command_fixchunk_speed.hasPermission(sender, true)) {
	    int speed = 16;
	    try {
		speed = Integer.parseInt(args[1]);
	    } catch (NumberFormatException e) {
		plugin.sendMessage(sender, LC.info_UseInteger);
		return true;
	    }
	    if (plugin.getChunkFixManager().scansBySender.containsKey(sender.getName())) {
		FixChunkInfo fci = plugin.getChunkFixManager().scansBySender.get(sender.getName());
		// The stored speed is kept between 1 and 100; the confirmation message prints the number
		// as typed.
		if (speed < 1)
		    fci.setSpeed(1);
		else if (speed > 100)
		    fci.setSpeed(100);
		else
		    fci.setSpeed(speed);
		plugin.info(this, sender, "speedChange", "[amount]", speed);
	    }
	    return true;
	}
	if (args.length == 2 && args[0].equalsIgnoreCase("autospeed")) {
	    // Accepts true/yes or false/no case-insensitively; any other word sends a boolean hint and
	    // changes nothing.
	    boolean state = true;
	    if (args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("yes"))
		state = true;
	    else if (args[1].equalsIgnoreCase("false") || args[1].equalsIgnoreCase("no"))
		state = false;
	    else {
		plugin.sendMessage(sender, LC.info_UseBoolean);
		return true;
	    }

	    // With no scan for this sender the setting is dropped without any message.
	    if (plugin.getChunkFixManager().scansBySender.containsKey(sender.getName())) {
		FixChunkInfo fci = plugin.getChunkFixManager().scansBySender.get(sender.getName());
		fci.setAutoSpeed(state);
		plugin.info(this, sender, "autospeedChange", "[state]", state);
	    }
	    return true;
	}
	// Parsed the same way as autospeed and stored on the scan through setMessages.
	if (args.length == 2 && args[0].equalsIgnoreCase("messages")) {
	    boolean state = true;
	    if (args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("yes"))
		state = true;
	    else if (args[1].equalsIgnoreCase("false") || args[1].equalsIgnoreCase("no"))
		state = false;
	    else {
		plugin.sendMessage(sender, LC.info_UseBoolean);
		return true;
	    }

	    if (plugin.getChunkFixManager().scansBySender.containsKey(sender.getName())) {
		FixChunkInfo fci = plugin.getChunkFixManager().scansBySender.get(sender.getName());
		fci.setMessages(state);
		plugin.info(this, sender, "messagesChange", "[state]", state);
	    }
	    return true;
	}

	// Everything else starts a new scan; options come as keyword-value pairs, and count tracks the
	// keyword's index so its value is read at count + 1.
	FixChunkInfo fci = new FixChunkInfo();

	if (args.length >= 1) {
	    int count = 0;
	    for (String one : args) {
		switch (one.toLowerCase()) {
		case "c":
		case "center":
		    if (count + 1 < args.length) {
			// A center value without a colon is ignored and leaves the center unset.
			if (!args[count + 1].contains(":"))
			    break;
			int x = 0;
			int z = 0;
			try {
			    x = Integer.parseInt(args[count + 1].split(":")[0]);
			    z = Integer.parseInt(args[count + 1].split(":")[1]);
			} catch (NumberFormatException e) {
			    plugin.sendMessage(sender, LC.info_UseInteger);
			    return true;
			}
			Vector v = new Vector();
			// Block coordinates become chunk coordinates by integer division, so c 1024:-2048
			// gives chunk 64, -128.
			v.setX(x / 16);
			v.setZ(z / 16);
			fci.setCenter(v);
		    }
		    break;
		case "r":
		case "range":
		    if (count + 1 < args.length) {
			int range = -1;
			try {
			    // The value g leaves range and chunk-only mode unchanged, so the scan covers whole
			    // region files of the world.
			    if (args[count + 1].equalsIgnoreCase("g"))
				break;
			    range = Integer.parseInt(args[count + 1]);
			} catch (NumberFormatException e) {
			    plugin.sendMessage(sender, LC.info_UseInteger);
			    return true;
			}
			fci.setRange(range);
			// Giving a numeric range switches the scan from whole region files to a square of
			// chunks around the center.
			fci.setOnlyChunks(true);
		    }
		    break;
		case "w":
		case "world":
		    if (count + 1 < args.length) {
			World w = null;
			// World names match case-insensitively; an unknown name is skipped, leaving the world
			// unset for the fallbacks below.
			for (World world : Bukkit.getWorlds()) {
			    if (world.getName().equalsIgnoreCase(args[count + 1])) {
				w = world;
				break;
			    }
			}
			if (w == null)
			    break;
			fci.setWorld(w);
		    }
		    break;
		}
		count++;
	    }
	}

	// A player who gives a range without a center is centered on the chunk they stand in.
	if (fci.isOnlyChunks() && fci.getCenter() == null && sender instanceof Player) {
	    Player player = (Player) sender;
	    Vector v = new Vector();
	    v.setX(player.getLocation().getChunk().getX());
	    v.setZ(player.getLocation().getChunk().getZ());
	    fci.setCenter(v);
	}

	if (fci.getWorld() == null && sender instanceof Player) {
	    fci.setWorld(((Player) sender).getWorld());
	}

	// Console senders must name a world, and must also give a center whenever they give a range.
	if (fci.getWorld() == null || (fci.isOnlyChunks() && fci.getCenter() == null)) {
	    plugin.getCommandManager().sendUsage(sender, this.getClass().getSimpleName());
	    return true;
	}

	List<File> regionFiles = new ArrayList<>();

	File menu = new File(Bukkit.getWorldContainer(), fci.getWorld().getName());
	File regionDir = new File(menu, "region");

	// Nether and end worlds keep their region files inside a dimension folder
	if (!new File(menu, "region").isDirectory()) {
	    if (new File(menu, "DIM-1").isDirectory())
		regionDir = new File(menu, "DIM-1" + File.separator + "region");
	    else if (new File(menu, "DIM1").isDirectory())
		regionDir = new File(menu, "DIM1" + File.separator + "region");
	}

	// Only file names matching the manager's region pattern are collected from the region folder.
	regionFiles.addAll(Arrays.asList(regionDir.listFiles(new FilenameFilter() {
	    @Override
	    public boolean accept(File dir, String name) {
		return plugin.getChunkFixManager().regionPattern.matcher(name).matches();
	    }
	})));

	if (fci.isOnlyChunks()) {
	    // A chunk-mode total is (2r − 1) squared, so range 50 gives 99 × 99 = 9801 chunks.
	    fci.setTotal((((fci.getRange() * 2D) - 1D) * ((fci.getRange() * 2D) - 1D)));
	} else {
	    fci.setRegionFiles(regionFiles);
	    // Region mode keeps the file list and counts 1024 chunks per region file.
	    fci.setTotal(fci.getRegionFiles().size() * 1024);
	}

	plugin.getActionBar().send(sender, plugin.getIM(this, "startScanning", "[amount]", fci.getTotal()));
	// Sender, start time, running flag and info timestamp are all set before the scan is stored
	// and loadRegionFile starts working on it.
	fci.setSender(sender);
	fci.setStartTime();
	fci.setRunning(true);
	fci.setShowInfo(System.currentTimeMillis());

	if (plugin.getChunkFixManager().scansBySender.containsKey(sender.getName())) {
	    // An earlier scan by the same sender has its scheduled task cancelled before its map entry
	    // is overwritten.
	    Bukkit.getServer().getScheduler().cancelTask(plugin.getChunkFixManager().scansBySender.get(sender.getName()).getScheduleId());
	}

	plugin.getChunkFixManager().scansBySender.put(sender.getName(), fci);
	plugin.getChunkFixManager().loadRegionFile(fci);

	return true;
    }

}
