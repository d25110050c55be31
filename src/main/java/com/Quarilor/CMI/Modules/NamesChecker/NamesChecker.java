/*
 * Keeps each user's name history in his previous-names map, in the order the map iterates, which
 * is taken as oldest first. check appends the current name when it changed. getWithTime and start
 * hand out copies of the history, and getUUID asks the configured lookup address for a name's
 * UUID.
 */
package com.Quarilor.CMI.Modules.NamesChecker;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * The names a player had, kept with each user: the first name seen counts as the original (time
 * 0), every later one with the time it was first seen.
 */
public class NamesChecker {

    private final CMI plugin;

    public NamesChecker(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Records the player's current name when it differs from the last one recorded.
     */
    public void check(Player player) {
	CMIUser user = plugin.getPlayerManager().getUser(player);
	Map<String, Long> names = user.getPreviousNames();
	// The last key in iteration order is the most recently recorded name. Map offers no direct
	// access to it, so the loop walks every entry.
	String last = null;
	for (String one : names.keySet())
	    last = one;
	if (player.getName().equals(last))
	    return;
	// Removing before putting moves a reused name to the end: history A, B, then A again becomes
	// B, A, and A gets a new time.
	names.remove(player.getName());
	// The first name recorded for a user gets 0. Any later one gets the current time in
	// milliseconds.
	names.put(player.getName(), names.isEmpty() ? 0L : System.currentTimeMillis());
	// The user is marked for a later save rather than written at once.
	user.addForDelayedSave();
    }

    /**
     * The player's names, oldest first, with the time each was taken (0 for the original); empty
     * for an unknown player.
     */
    public HashMap<String, Long> getWithTime(OfflinePlayer player) {
	// Lookup is by UUID first and falls back to the name when no user has that UUID. A null player
	// yields an empty map.
	CMIUser user = player == null ? null : plugin.getPlayerManager().getUser(player.getUniqueId());
	if (user == null && player != null && player.getName() != null)
	    user = plugin.getPlayerManager().getUser(player.getName());
	// A copy is returned, so callers can change it without touching the stored history.
	return user == null ? new LinkedHashMap<>() : new LinkedHashMap<>(user.getPreviousNames());
    }

    /**
     * The names the player had, oldest first, the current one included.
     */
    public List<String> start(Player player) {
	return new ArrayList<>(getWithTime(player).keySet());
    }

    /**
     * The name's online UUID from the address in Info.UUIDLookupUrl (the name appended, a UUID as
     * plain text back); null when no address is set or the answer holds none.
     */
    public UUID getUUID(String name) {
	String address = plugin.getConfigManager().getUuidLookupUrl();
	if (address == null || address.trim().isEmpty() || name == null)
	    return null;
	try {
	    // The name is appended as it is, with no URL encoding. Connecting and reading each give up
	    // after 5 seconds.
	    HttpURLConnection con = (HttpURLConnection) new URL(address.trim() + name).openConnection();
	    con.setConnectTimeout(5000);
	    con.setReadTimeout(5000);
	    try (InputStream in = con.getInputStream()) {
		// Dashes are removed so a dashed or a plain UUID both match, and the first run of 32 hex
		// digits is taken.
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().replace("-", "");
		Matcher m = Pattern.compile("[0-9a-fA-F]{32}").matcher(text);
		if (!m.find())
		    return null;
		String h = m.group();
		// Dashes go back in the 8-4-4-4-12 grouping that UUID.fromString expects.
		return UUID.fromString(h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-" + h.substring(16, 20) + "-" + h.substring(20));
	    }
	} catch (Exception e) {
	    return null;
	}
    }
}
