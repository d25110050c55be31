/*
 * Maps IPv4 addresses to IPLocation records by scanning address ranges read from a local file.
 * getLocation calls load first. load rereads the file only when its modification time differs from
 * the one last seen, and it refills both the range list and the shared timeZone table in the same
 * pass. A lookup then walks the ranges in file order and returns the first one that contains the
 * address. Both methods lock the manager, so a reload never runs while a lookup walks the list.
 */
package com.Quarilor.CMI.Modules.GeoIP;

import com.Quarilor.CMI.CMI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks addresses up in a local GeoIP database file (GeoIP.File in config.yml, in the plugin
 * folder): lines "first ip,last ip,country code,country name,region,city[,time zone]" for IPv4
 * ranges. Nothing is asked outside; without the file no address has a location. The file is read
 * again when it changes.
 */
public class GeoIPManager {

    private static class Range {
	long from;
	long to;
	IPLocation loc;
    }

    private final CMI plugin;
    private final List<Range> ranges = new ArrayList<>();
    /**
     * Modification time of the file last read: 0 stands for no file, and -1 means nothing was read
     * yet, so the first call always loads.
     */
    private long loadedStamp = -1;

    public GeoIPManager(CMI plugin) {
	this.plugin = plugin;
    }

    private File getFile() {
	return new File(plugin.getDataFolder(), plugin.getConfigManager().getGeoIpFile());
    }

    private synchronized void load() {
	File f = getFile();
	long stamp = f.isFile() ? f.lastModified() : 0;
	if (stamp == loadedStamp)
	    return;
	// Set before reading, so a file that fails part way keeps the ranges read so far and is not
	// read again until it changes.
	loadedStamp = stamp;
	ranges.clear();
	// The time zone table is static and filled only here, so it is emptied together with the
	// ranges.
	timeZone.clear();
	if (stamp == 0)
	    return;
	try {
	    for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
		// The limit -1 keeps trailing empty fields, so a line ending in an empty city still has
		// six fields.
		String[] s = line.split(",", -1);
		if (line.startsWith("#") || s.length < 6)
		    continue;
		Range r = new Range();
		r.from = toLong(s[0].trim());
		r.to = toLong(s[1].trim());
		// Lines whose first two fields aren't dotted IPv4 addresses are skipped.
		if (r.from < 0 || r.to < 0)
		    continue;
		r.loc = new IPLocation(s[2].trim(), s[3].trim(), s[4].trim(), s[5].trim());
		ranges.add(r);
		if (s.length > 6 && !s[6].trim().isEmpty())
		    timeZone.add(r.loc.getCountryCode(), r.loc.getRegion(), s[6].trim());
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * The address as a number; -1 when it is no IPv4 address.
     */
    private static long toLong(String ip) {
	String[] parts = ip.split("\\.");
	if (parts.length != 4)
	    return -1;
	long v = 0;
	try {
	    for (String p : parts) {
		int b = Integer.parseInt(p);
		if (b < 0 || b > 255)
		    return -1;
		v = v * 256 + b;
	    }
	} catch (NumberFormatException e) {
	    return -1;
	}
	return v;
    }

    /**
     * The location of the address; null when it is unknown or there is no database file.
     */
    public synchronized IPLocation getLocation(String ip) {
	load();
	long v = ip == null ? -1 : toLong(ip);
	if (v < 0)
	    return null;
	// Where ranges overlap, the one earlier in the file wins.
	for (Range r : ranges) {
	    if (v >= r.from && v <= r.to)
		return r.loc;
	}
	return null;
    }
}
