/*
 * Each scan keeps its position in its FixChunkInfo: a chunk counter in chunk mode, or a region
 * file index plus a slot in region mode. That lets a repeating tick task resume where it left off.
 * loadRegionFile (re)starts the task, step checks up to speed chunks per tick through next, and
 * next runs isDamaged on one region-file slot and adds hits to the scan's results. Once a second,
 * step tunes the speed to the server's TPS and shows progress on the action bar.
 */
package com.Quarilor.CMI.Modules.ChunkFix;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.ChunkInfo;
import com.Quarilor.CMI.Containers.FixChunkInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.bukkit.Bukkit;

/**
 * Scans the region files of a world for chunks that cannot be read back: a sector pointer
 * outside the file, a bad length, data that does not decompress or does not hold an NBT
 * compound. Each sender's scan runs a few chunks every tick.
 */
public class ChunkFixManager {

    public final HashMap<String, FixChunkInfo> scansBySender = new HashMap<String, FixChunkInfo>();
    public final Pattern regionPattern = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca");

    private final CMI plugin;

    public ChunkFixManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Starts (or goes on with) the scan from where it stopped, checking its speed of chunks each
     * tick until it is done or no longer running.
     */
    public void loadRegionFile(FixChunkInfo fci) {
	// Cancelling the earlier task first keeps one task per scan; two tasks would advance the same
	// counters twice per tick.
	if (fci.getScheduleId() != -1)
	    Bukkit.getScheduler().cancelTask(fci.getScheduleId());
	fci.setScheduleId(Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> step(fci), 1L, 1L));
    }

    private void step(FixChunkInfo fci) {
	if (!fci.isRunning()) {
	    stop(fci);
	    return;
	}
	// The loop ends early as soon as next runs out of chunks, which cancels the task and reports
	// the scan finished.
	for (int i = 0; i < fci.getSpeed(); i++) {
	    if (!next(fci)) {
		stop(fci);
		fci.setRunning(false);
		plugin.info("fixchunk", fci.getSender(), "finished");
		return;
	    }
	}
	long now = System.currentTimeMillis();
	if (now - fci.getShowInfo() >= 1000) {
	    if (fci.isAutoSpeed()) {
		double tps = plugin.getLagMeter().getTPS();
		// Below 18 TPS the speed drops by 2 but not under 1; otherwise it rises by 1 up to 100.
		// Speed 10 at 17 TPS becomes 8; at 19.5 TPS it becomes 11.
		fci.setSpeed(tps < 18 ? Math.max(1, fci.getSpeed() - 2) : Math.min(100, fci.getSpeed() + 1));
	    }
	    if (fci.isMessages()) {
		// In region mode every finished file counts as 1024 chunks, plus the slot reached in the
		// current file.
		double checked = fci.isOnlyChunks() ? fci.getChunkChecked() : fci.getRegionChecked() * 1024D + fci.getRegionChunk();
		int left = (int) Math.max(0, fci.getTotal() - checked);
		// Chunks left times the average milliseconds per checked chunk. For example, 2048 checked
		// in 60000 ms with a total of 10240 leaves 8192 chunks at 29.3 ms each, or 240 s, shown as
		// 4 min 0 sec. With none checked yet it shows 0 instead of dividing by zero.
		int secs = checked == 0 ? 0 : (int) (left * ((now - fci.getStartTime()) / checked) / 1000);
		plugin.getActionBar().send(fci.getSender(), plugin.getIM("fixchunk", "InfoShow", "[tps]", String.format("%.2f", plugin.getLagMeter().getTPS()), "[left]", left, "[min]", secs / 60,
		    "[sec]", secs % 60, "[speed]", fci.getSpeed(), "[found]", fci.getFound()));
	    }
	    // Updated only once a second has passed, so speed tuning and messages happen at most once
	    // a second.
	    fci.setShowInfo(now);
	}
    }

    private static void stop(FixChunkInfo fci) {
	if (fci.getScheduleId() != -1)
	    Bukkit.getScheduler().cancelTask(fci.getScheduleId());
	fci.setScheduleId(-1);
    }

    /**
     * Checks the next chunk; false when none is left.
     */
    private boolean next(FixChunkInfo fci) {
	if (fci.isOnlyChunks()) {
	    // Chunk mode covers a square of side 2*range-1 centred on the center's coordinates, which
	    // are used as chunk coordinates. Range 2 gives 9 chunks, and i = 4 lands on the center
	    // itself.
	    int side = fci.getRange() * 2 - 1;
	    int i = fci.getChunkChecked();
	    if (i >= side * side)
		return false;
	    int x = fci.getCenter().getBlockX() - (fci.getRange() - 1) + i % side;
	    int z = fci.getCenter().getBlockZ() - (fci.getRange() - 1) + i / side;
	    // Shifting by 5 gives the 32x32 region and masking with 31 gives the slot, which also
	    // works for negatives: chunk x -1 is region -1, column 31. A missing file counts as
	    // undamaged.
	    File file = new File(regionFolder(fci), "r." + (x >> 5) + "." + (z >> 5) + ".mca");
	    if (file.isFile() && isDamaged(file, (x & 31) + (z & 31) * 32))
		fci.getChunksResult().add(new ChunkInfo(fci.getWorld(), x, z));
	    fci.setChunkChecked(i + 1);
	    return true;
	}
	if (fci.getRegionChecked() >= fci.getRegionFiles().size())
	    return false;
	File file = fci.getRegionFiles().get(fci.getRegionChecked());
	Matcher m = regionPattern.matcher(file.getName());
	int index = fci.getRegionChunk();
	// A file whose name is not r.X.Z.mca is still stepped through but never checked. Chunk
	// coordinates are the region coordinate times 32 plus the slot's column (index % 32) and row
	// (index / 32).
	if (m.matches() && isDamaged(file, index))
	    fci.getChunksResult().add(new ChunkInfo(fci.getWorld(), Integer.parseInt(m.group(1)) * 32 + index % 32, Integer.parseInt(m.group(2)) * 32 + index / 32));
	if (index + 1 >= 1024) {
	    fci.setRegionChunk(0);
	    fci.setRegionChecked(fci.getRegionChecked() + 1);
	} else
	    fci.setRegionChunk(index + 1);
	return true;
    }

    private static File regionFolder(FixChunkInfo fci) {
	File folder = new File(Bukkit.getWorldContainer(), fci.getWorld().getName());
	// Uses the first of the overworld, nether and end region folders that exists.
	for (String one : new String[] { "region", "DIM-1/region", "DIM1/region" })
	    if (new File(folder, one).isDirectory())
		return new File(folder, one);
	return new File(folder, "region");
    }

    /**
     * Whether the chunk (0-1023 within the region file) is there but cannot be read. A chunk that
     * was never saved is not damaged.
     */
    static boolean isDamaged(File file, int index) {
	try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
	    // The first 8192 bytes hold the location and timestamp tables. An empty file has no
	    // chunks; a shorter non-empty one is broken.
	    if (raf.length() < 8192)
		return raf.length() > 0;
	    raf.seek(index * 4L);
	    int entry = raf.readInt();
	    // Each location entry is a 3-byte offset and a 1-byte count, both in 4096-byte sectors.
	    int offset = entry >>> 8;
	    int sectors = entry & 0xFF;
	    if (offset == 0 && sectors == 0)
		return false;
	    // Offsets 0 and 1 point into the header itself. The long cast keeps the end of a large
	    // extent from overflowing int.
	    if (offset < 2 || sectors == 0 || (long) (offset + sectors) * 4096 > raf.length())
		return true;
	    raf.seek(offset * 4096L);
	    int length = raf.readInt();
	    // The length counts the compression byte plus the payload and, together with its own 4
	    // bytes, must fit in the chunk's sectors.
	    if (length <= 1 || length + 4 > sectors * 4096)
		return true;
	    int type = raf.readByte();
	    byte[] data = new byte[length - 1];
	    raf.readFully(data);
	    InputStream in = new ByteArrayInputStream(data);
	    // Type 1 is GZip, 2 is zlib and 3 is uncompressed; any other type counts as damage.
	    if (type == 1)
		in = new GZIPInputStream(in);
	    else if (type == 2)
		in = new InflaterInputStream(in);
	    else if (type != 3)
		return true;
	    try (DataInputStream nbt = new DataInputStream(in)) {
		// An NBT document starts with the compound tag id 10. Draining the rest makes a bad or
		// cut-off compressed stream surface as an IOException.
		if (nbt.readByte() != 10)
		    return true;
		while (nbt.read(data) > 0) {
		}
	    }
	    return false;
	} catch (IOException e) {
	    // Any read error counts as damaged, including reaching the end of the file early.
	    return true;
	}
    }
}
