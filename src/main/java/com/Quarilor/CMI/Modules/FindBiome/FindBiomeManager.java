/*
 * Runs one biome search per player. start registers a scan under the player's UUID, first
 * cancelling any earlier one, and loadChunk keeps scheduling async passes. Each pass takes the
 * next chunks from the scan's WorldInfo and reads the biome at block (8, 8) of each chunk. The
 * search ends when the target biome is found far enough away or every chunk has been checked. The
 * map is shared by stop, start and the passes, which quit when their entry is gone or the scan is
 * marked not running.
 */
package com.Quarilor.CMI.Modules.FindBiome;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.Region.CMIRegion;
import com.Quarilor.CMI.Modules.Region.WorldInfo;
import com.Quarilor.CMI.Modules.tp.Teleportations;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;

public class FindBiomeManager {

    /**
     * Keyed by player UUID; removing an entry makes that player's pending pass return at its first
     * check.
     */
    public ConcurrentHashMap<UUID, FindBiomeInfo> FindBiomeInfo = new ConcurrentHashMap<UUID, FindBiomeInfo>();

    private CMI plugin;

    public FindBiomeManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Returns false if the player has no scan; otherwise it stops the scan but leaves the entry
     * for start to replace.
     */
    public boolean stop(Player p) {
	if (FindBiomeInfo.containsKey(p.getUniqueId())) {
	    FindBiomeInfo sc = FindBiomeInfo.get(p.getUniqueId());
	    sc.setRunning(false);
	    Bukkit.getServer().getScheduler().cancelTask(sc.getScheduleId());
	    return true;
	}
	return false;
    }


    public void start(FindBiomeInfo scan) {
	if (FindBiomeInfo.containsKey(scan.getPlayer().getUniqueId())) {
	    FindBiomeInfo old = FindBiomeInfo.remove(scan.getPlayer().getUniqueId());
	    old.setRunning(false);
	    Bukkit.getServer().getScheduler().cancelTask(old.getScheduleId());
	}

	FindBiomeInfo.put(scan.getPlayer().getUniqueId(), scan);

	if (scan.getStartTime() == 0)
	    scan.setShowInfo(System.currentTimeMillis());

	loadChunk(scan);
    }

    private void loadChunk(final FindBiomeInfo scan) {
	// Cancelling first keeps a scan from having two delayed passes queued at once.
	Bukkit.getServer().getScheduler().cancelTask(scan.getScheduleId());

	scan.setscheduleId(Bukkit.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, new Runnable() {

	    @Override
	    public void run() {

		Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
		    @Override
		    public void run() {
			if (!FindBiomeInfo.containsKey(scan.getPlayer().getUniqueId()))
			    return;

			if (!scan.isRunning())
			    return;

			// Each pass checks up to getSpeed chunks, then reschedules itself.
			for (int i = 0; i < scan.getSpeed(); i++) {

			    WorldInfo ri = scan.getRI();

			    CMIRegion chunk = ri.getNextChunkLoc(true);

			    ri.addLastChecked();

			    // Once every chunk is checked, the player is told the total count and the scan is
			    // dropped.
			    if (ri.allChecked()) {
				scan.setRunning(false);
				Bukkit.getServer().getScheduler().cancelTask(scan.getScheduleId());
				FindBiomeInfo.remove(scan.getPlayer().getUniqueId());
				if (scan.getPlayer().isOnline()) {
				    scan.getPlayer().sendMessage(plugin.getLM().getMessage("command.findbiome.info.cantFindBiome", "[amount]", scan.getRI().getTotalChunks()));
				}
				return;
			    }

			    if (chunk != null) {
				Biome biome = scan.getRI().getWorld().getEmptyChunkSnapshot(chunk.getX(), chunk.getZ(), true, false).getBiome(8, 8);

				if (scan.isMessages()) {
				    if (scan.getShowInfo() + 2000 < System.currentTimeMillis()) {
					scan.setShowRegionInfo(false);
					long lastChecked = ri.getLastChecked();
					// The clamp avoids dividing by zero; 30000 ms over 1500 chunks gives 20 ms
					// each, so 4000 left estimates 80000 ms.
					if (lastChecked < 1)
					    lastChecked = 1;

					Long left = ri.getLeftToScan();

					long time = System.currentTimeMillis() - scan.getStartTime();

					double millisPerChunk = time / (lastChecked);

					double millisLeft = (left * millisPerChunk);

					plugin.getActionBar().send(scan.getPlayer(), plugin.getLM().getMessage("command.findbiome.info.infoShow", "[tps]", String.format("%.2f", plugin.getLagMeter().getTPS()), "[left]", left, "[time]",
					    plugin.getTimeManager().to24hourShort((long) millisLeft), "[speed]", scan.getSpeed()));

					// Adjust scan speed depending on server TPS
					if (plugin.getLagMeter().getTPS() > plugin.getConfigManager().scanSoftCap)
					    scan.setSpeed(scan.getSpeed() + 100);
					else if ((scan.getSpeed() - 500) >= 0)
					    scan.setSpeed(scan.getSpeed() - 500);
					else
					    scan.setSpeed(1);

					// Resetting this makes progress and speed changes happen at most every 2000
					// ms; a slow server drops speed 300 to 1.
					scan.setShowInfo(System.currentTimeMillis());
				    }
				}

				if (biome.equals(scan.getBiome())) {
				    if (scan.getPlayer().isOnline()) {

					final Location loc = new Location(scan.getRI().getWorld(), chunk.getX() * 16 + 8, 64, chunk.getZ() * 16 + 8);

					// A match counts only in another world or at least half the view range away,
					// e.g. 80 blocks for a range of 10; closer matches are skipped.
					if (!loc.getWorld().equals(scan.getPlayer().getWorld()) || !(loc.distance(scan.getPlayer().getLocation()) < plugin.getViewRange(null) * 16 / 2)) {
					    scan.setRunning(false);
					    Bukkit.getServer().getScheduler().cancelTask(scan.getScheduleId());
					    FindBiomeInfo.remove(scan.getPlayer().getUniqueId());

					    // The highest-block lookup and the teleport run on the main thread.
					    Bukkit.getScheduler().runTask(plugin, new Runnable() {
						@Override
						public void run() {
						    if (scan.getPlayer().isOnline()) {
							plugin.getTeleportations().teleport(scan.getPlayer(), loc.getWorld().getHighestBlockAt(loc).getLocation(), false, Teleportations.TeleportType.Biome);
							plugin.info("findbiome", scan.getPlayer(), "teleportedTo", "[biome]", biome.name().toLowerCase());
						    }
						}
					    });

					    return;
					}
				    }

				}
			    }
			}
			loadChunk(scan);
		    }
		});

	    }
	}, 1));
    }

}
