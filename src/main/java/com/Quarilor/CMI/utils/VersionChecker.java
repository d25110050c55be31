/*
 * Reads the newest plugin version from a configured address and names the server versions the
 * plugin knows. getOfficialVersion makes one blocking HTTP request and returns the first non-blank
 * line of the answer, trimmed, turning any failure into null. The Version enum works out the
 * running version once from the server class's package name and caches it. Its comparison helpers
 * rank versions by declaration order.
 */
package com.Quarilor.CMI.utils;

import com.Quarilor.CMI.CMI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

/**
 * The version check manager, and the server versions the plugin knows.
 */
public class VersionChecker {

    private final CMI plugin;

    public VersionChecker(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * The newest version as the address in the VersionCheck.Url setting answers it, or null when
     * no address is set or nothing answers.
     */
    public String getOfficialVersion() {
	String address = plugin.getConfigManager().getVersionCheckUrl();
	if (address == null || address.trim().isEmpty())
	    return null;
	try {
	    // Connecting and reading each wait at most 3000 ms, so a slow address blocks the calling
	    // thread for up to both limits.
	    HttpURLConnection con = (HttpURLConnection) new URL(address.trim()).openConnection();
	    con.setConnectTimeout(3000);
	    con.setReadTimeout(3000);
	    try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
		String line = in.readLine();
		// Only the first line counts, and a blank answer is treated the same as no answer.
		return line == null || line.trim().isEmpty() ? null : line.trim();
	    }
	} catch (Exception e) {
	    // Every failure ends here as null: a malformed address, a timeout, or an error status that
	    // makes getInputStream throw.
	    return null;
	}
    }

    public enum Version {
	/**
	 * Comparisons use ordinal, so the constants must stay ordered from oldest to newest and a new
	 * version goes at the end.
	 */
	v1_7_R4, v1_8_R1, v1_8_R2, v1_8_R3, v1_9_R1, v1_9_R2, v1_10_R1, v1_11_R1, v1_12_R1, v1_13_R1, v1_13_R2, v1_14_R1, v1_15_R1;

	private static Version current = null;

	/**
	 * The running version, read from the server's package name (org.bukkit.craftbukkit.v1_15_R1).
	 */
	public static Version getCurrent() {
	    // Caches after the first call. A package name that matches no constant makes valueOf throw
	    // IllegalArgumentException, and nothing is cached then.
	    if (current == null) {
		String[] pack = Bukkit.getServer().getClass().getPackage().getName().split("\\.");
		current = valueOf(pack[pack.length - 1]);
	    }
	    return current;
	}

	/**
	 * 1.15 for v1_15_R1.
	 */
	public String getShortFormated() {
	    // Drops the leading 'v' and everything from the last underscore on, so v1_13_R2 gives
	    // "1_13" and then "1.13".
	    return name().substring(1, name().lastIndexOf('_')).replace('_', '.');
	}

	public static boolean isCurrentEqualOrHigher(Version v) {
	    return getCurrent().ordinal() >= v.ordinal();
	}

	public static boolean isCurrentHigher(Version v) {
	    return getCurrent().ordinal() > v.ordinal();
	}

	public static boolean isCurrentLower(Version v) {
	    return getCurrent().ordinal() < v.ordinal();
	}

	public static boolean isCurrentEqualOrLower(Version v) {
	    return getCurrent().ordinal() <= v.ordinal();
	}
    }
}
