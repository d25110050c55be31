/*
 * Reports server status: platform, TPS, CPU, uptime, memory, Java version, disk usage and
 * per-world counts. perform only schedules work and returns at once. The output comes from a chain
 * of scheduler tasks that alternates between async threads for system queries and the main server
 * thread for showing raw messages and reading worlds. Each stage schedules the next from inside
 * itself, so the sections arrive in a fixed order between two splitter lines.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.CpuLoad;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.text.DecimalFormat;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class status implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("Platform", " &ePlatform: &6[platform] &e(&6[os]&e) &eRunning threads: &6[threads]");
	cfg.get("Tps", " &eTPS: &6[tps]");
	cfg.get("CpuUsage", " &eCpu usage: &6[cpuusage]% &e(&6[cores] cores&e)");
	cfg.get("Uptime.main", " &eUptime: ");
	cfg.get("Uptime.weeks", "&e[weeks] &6weeks ");
	cfg.get("Uptime.days", "&e[days] &6days ");
	cfg.get("Uptime.hours", "&e[hours] &6hours ");
	cfg.get("Uptime.mins", "&e[mins] &6mins ");
	cfg.get("Uptime.secs", "&e[secs] &6secs ");
	cfg.get("MemoryUsage", " &eMemory usage: &6[percent]% &e(&6[current]&e/&6[max] MB&e)");
	cfg.get("MemoryUsageHover", "&fFree: &7[free] \n&fAllocated: &7[allocated] \n&fMax: &7[max] \n&fTotal: &7[total]");
	cfg.get("Java", " &eJava version: &6[mainV].[majorV].[minorV]&e(&6[update]&e) Build: &6[build]");
	cfg.get("DiskUsage", " &eDisk usage: &6[percent]% &e(&6[current]&e/&6[max] GB&e)");
	cfg.get("Worlds", "&e [number]. &6[world] &e[chunks] Chunks &6[entities] Entities &e[tiles] tiles &6[players] players");
    }

    @Override
    @CAnnotation(priority = 257, info = "&eShow server status", regVar = 0, consoleVar = 0, customAlias = { "gc", "!lag" }, others = false)
    public Boolean perform(CMI pl, final CommandSender sender, String[] args) {

	// Running asynchronously keeps thread enumeration, CPU sampling and the later disk queries off
	// the server thread.
	Bukkit.getScheduler().runTaskAsynchronously(pl, new Runnable() {
	    public void run() {

		pl.sendMessage(sender, LC.info_Spliter);
		DecimalFormat df = new DecimalFormat("0.00");

		// Any Throwable in the platform, TPS or CPU reporting is swallowed. This skips the rest of
		// that block, while uptime and the later sections still run.
		try {

		    OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();

		    int cores = os.getAvailableProcessors();

		    // [threads] counts the live threads returned by Thread.getAllStackTraces.
		    pl.info(status.this, sender, "Platform", "[platform]", os.getArch(), "[os]", os.getName(),
			"[threads]", Thread.getAllStackTraces().keySet().size());

			if (sender instanceof Player) {

		    // Each TPS figure is averaged over a tick window, with a hover naming its length: 20,
		    // 200, 600, 1200 and 6000 ticks are shown as 1 s, 10 s, 30 s, 1 min and 10 min.
		    RawMessage rm = new RawMessage();
		    rm.add(pl.getIM(status.this, "Tps", "[tps]", df.format(pl.getLagMeter().getTPS(20))),
			pl.getMsg(LC.info_sec, "[secs]", 1));
		    rm.add(" (" + df.format(pl.getLagMeter().getTPS(200)), pl.getMsg(LC.info_sec, "[secs]", 10));
		    rm.add(" " + df.format(pl.getLagMeter().getTPS(600)), pl.getMsg(LC.info_sec, "[secs]", 30));
		    rm.add(" " + df.format(pl.getLagMeter().getTPS(1200)), pl.getMsg(LC.info_min, "[mins]", 1));
		    rm.add(" " + df.format(pl.getLagMeter().getTPS(6000)) + ")", pl.getMsg(LC.info_min, "[mins]", 10));

		    // The player's TPS message is shown through runTask on the main thread, so it may
		    // arrive after the CPU line sent below.
		    Bukkit.getScheduler().runTask(pl, new Runnable() {
			public void run() {
			    rm.show((Player) sender);
			}
		    });

				} else {

		    // Console senders get the same five TPS values on one plain line without hovers.
		    sender.sendMessage(pl.getIM(status.this, "Tps", "[tps]", df.format(pl.getLagMeter().getTPS(20)))
			+ " (" + df.format(pl.getLagMeter().getTPS(200)) + " "
			+ df.format(pl.getLagMeter().getTPS(600)) + " " + df.format(pl.getLagMeter().getTPS(1200))
			+ " " + df.format(pl.getLagMeter().getTPS(6000)) + ")");
		}

		double load = CpuLoad.getProcessCpuLoad();
		pl.info(status.this, sender, "CpuUsage", "[cpuusage]", df.format(load), "[cores]", cores);

	    } catch (Throwable e) {
	    }

	    // Uptime is split into units with division and modulo; 694,861,000 ms gives 1 week, 1 day,
	    // 1 hour, 1 min and 1 sec. Units equal to zero are left out, so an uptime under one second
	    // shows only the main label. The week divisor 604,800,000 still fits in an int.
	    long startTime = java.lang.management.ManagementFactory.getRuntimeMXBean().getStartTime();
	    long upTime = System.currentTimeMillis() - startTime;

	    long seconds = upTime / 1000 % 60;
	    long minutes = upTime / (60 * 1000) % 60;
	    long hour = upTime / (60 * 60 * 1000) % 24;
	    long days = upTime / (24 * 60 * 60 * 1000) % 7;
	    long weeks = upTime / (7 * 24 * 60 * 60 * 1000);

	    String msg = pl.getIM(status.this, "Uptime.main");
	    if (weeks > 0)
		msg += (pl.getIM(status.this, "Uptime.weeks", "[weeks]", weeks));
	    if (days > 0)
		msg += (pl.getIM(status.this, "Uptime.days", "[days]", days));
	    if (hour > 0)
		msg += (pl.getIM(status.this, "Uptime.hours", "[hours]", hour));
	    if (minutes > 0)
		msg += (pl.getIM(status.this, "Uptime.mins", "[mins]", minutes));
	    if (seconds > 0)
		msg += (pl.getIM(status.this, "Uptime.secs", "[secs]", seconds));

	    sender.sendMessage(msg);

	    Runtime runtime = Runtime.getRuntime();
	    long maxMemory = runtime.maxMemory();
	    long total = runtime.totalMemory();
	    long free = runtime.freeMemory();
	    // totalFree is the heap not in use, including room not yet allocated. For example, max
	    // 4096 MB, total 2048 and free 512 give 1536 MB used, totalFree 2560 and 37.50%.
	    long totalFree = maxMemory - (total - free);

	    final RawMessage rm = new RawMessage();

	    // The MB values are integer-divided before formatting, so df always shows them ending in
	    // .00.
	    rm.addText(
		pl.getIM(status.this, "MemoryUsage", "[percent]", df.format(100D - (100D * totalFree / maxMemory)),
		    "[current]", df.format((maxMemory - totalFree) / 1024 / 1024), "[max]", (maxMemory / 1024 / 1024)));
	    // [total] and [max] in the hover both receive maxMemory.
	    rm.addHoverText(pl.getIM(status.this, "MemoryUsageHover",
		"[free]", df.format((free) / 1024 / 1024),
		"[allocated]", df.format((total) / 1024 / 1024),
		"[total]", df.format(maxMemory / 1024 / 1024),
		"[max]", df.format(maxMemory / 1024 / 1024)));

	    // The message is built on this async thread, then shown through runTask on the main
	    // thread.
	    rm.build();

	    Bukkit.getScheduler().runTask(pl, new Runnable() {
		public void run() {
		    // The Java, disk and world lines are scheduled only after the memory line is shown,
		    // which keeps them in order.
		    rm.show(sender);
		    Bukkit.getScheduler().runTaskAsynchronously(pl, new Runnable() {
			public void run() {
			    String mainV = "";
			    String majorV = "";
			    String minorV = "";
			    String update = "";
			    String build = "";

			    // A version such as 1.8.0_292-b10 splits on ".", "_" and "-b" into 1, 8, 0, 292
			    // and 10. Fields are assigned in order, so a shorter split keeps the fields
			    // already filled before the exception.
			    String[] parts = System.getProperty("java.runtime.version").split("\\.|_|-b");
			    try {
				mainV = parts[0];
				majorV = parts[1];
				minorV = parts[2];
				update = parts[3];
				build = parts[4];
			    } catch (ArrayIndexOutOfBoundsException e) {
				try {
				    // The fallback reads java.version, taking the part after "_" as the update and
				    // the dotted part before it as the three numbers. If that split also runs
				    // short, any fields not yet set stay empty strings.
				    String ver = System.getProperty("java.version");
				    update = ver.split("_")[1];
				    String[] parts2 = ver.split("_")[0].split("\\.");
				    mainV = parts2[0];
				    majorV = parts2[1];
				    minorV = parts2[2];

				} catch (ArrayIndexOutOfBoundsException e2) {
				}
			    }
			    pl.info(status.this, sender, "Java", "[mainV]", mainV, "[majorV]", majorV, "[minorV]", minorV, "[update]", update, "[build]", build);

			    // Disk figures are for the filesystem root, truncated to whole GiB by three
			    // divisions by 1024.
			    File root = new File("/");
			    int maxGig = (int) (root.getTotalSpace() / 1024 / 1024 / 1024);
			    int freeGig = (int) (root.getFreeSpace() / 1024 / 1024 / 1024);
			    int usedGig = maxGig - freeGig;
			    String perc = df.format(100D * usedGig / maxGig);
			    pl.info(status.this, sender, "DiskUsage", "[percent]", perc, "[current]", usedGig, "[max]", maxGig);

			    // World data is read back on the main thread, which is the thread Bukkit's world
			    // API is meant for.
			    Bukkit.getScheduler().runTask(pl, new Runnable() {
				public void run() {

				    int n = 0;
				    for (World world : Bukkit.getServer().getWorlds()) {
					++n;
					int tileCount = 0;
					// A ClassCastException while counting tile entities is printed to the console,
					// and the world is still listed with the count reached so far.
					try {
					    for (Chunk c : world.getLoadedChunks()) {
						tileCount += c.getTileEntities().length;
					    }
					} catch (java.lang.ClassCastException e) {
					    Bukkit.getConsoleSender().sendMessage(e.getMessage());
					}
					pl.info(status.this, sender, "Worlds",
					    "[number]", n,
					    "[world]", world.getName(),
					    "[chunks]", world.getLoadedChunks().length,
					    "[entities]", world.getEntities().size(),
					    "[tiles]", tileCount,
					    "[players]", world.getPlayers().size());
				    }

				    // The closing splitter is sent last, after every world line.
				    pl.sendMessage(sender, LC.info_Spliter);
				}
			    });

			}
		    });
		}
	    });

	}
    });

	return true;
    }
}
