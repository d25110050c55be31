/*
 * Caches every user from the database in two concurrent maps, by uuid and by lower-case name, and
 * keeps them current from join and quit events. Lookups for an online Player create and queue a
 * new user when none exists; lookups by uuid, name or offline player only read the cache. Both
 * maps are changed together through addUser and softRemoveUser, so a name points to a user that is
 * also stored by uuid. It also converts locations to and from text.
 */
package com.Quarilor.CMI.Modules.PlayerManager;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.Locale.LC;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * The player manager: every user the database knows, by uuid and by name. A player who joins
 * for the first time becomes a user.
 */
public class PlayerManager implements Listener {

    private final CMI plugin;
    private final Map<UUID, CMIUser> byUUID = new ConcurrentHashMap<>();
    /**
     * Holds one user per lower-case name; when two users share a name, the last one added wins
     * here, while getDuplicatedUsers finds all of them through byUUID.
     */
    private final Map<String, CMIUser> byName = new ConcurrentHashMap<>();

    public PlayerManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() throws Exception {
	// Both maps are cleared first, so a reload keeps only what the database returns.
	byUUID.clear();
	byName.clear();
	for (CMIUser one : plugin.getDbManager().getDB().loadUsers())
	    addUser(one);
	plugin.loadMessage(byUUID.size(), "users", 0);
    }

    private void addUser(CMIUser user) {
	byUUID.put(user.getUniqueId(), user);
	// Concurrent maps take no null keys, so a user without a name is stored by uuid only.
	if (user.getName() != null)
	    byName.put(user.getName().toLowerCase(), user);
    }

    /**
     * The user of an online player, made and saved when the player is new.
     */
    public CMIUser getUser(Player player) {
	// Null is answered before any lookup, since the concurrent map throws on a null key.
	if (player == null)
	    return null;
	CMIUser user = byUUID.get(player.getUniqueId());
	if (user == null) {
	    user = new CMIUser(player.getUniqueId(), player.getName());
	    addUser(user);
	    // The new user is queued for the next batch save so it reaches the database.
	    user.addForDelayedSave();
	}
	return user;
    }

    public CMIUser getUser(OfflinePlayer player) {
	// An online player goes through the creating lookup; an offline one is only looked up.
	if (player instanceof Player)
	    return getUser((Player) player);
	return player == null ? null : byUUID.get(player.getUniqueId());
    }

    public CMIUser getUser(UUID uuid) {
	return uuid == null ? null : byUUID.get(uuid);
    }

    /**
     * A user by exact name, ignoring case, else the online player whose name starts with it.
     */
    public CMIUser getUser(String name) {
	if (name == null)
	    return null;
	CMIUser user = byName.get(name.toLowerCase());
	if (user != null)
	    return user;
	// The server's own lookup by name is used, and a player found that way gets a user, made if
	// needed.
	Player player = plugin.getServer().getPlayer(name);
	return player == null ? null : getUser(player);
    }

    public Map<String, CMIUser> getAllUsers() {
	return byName;
    }

    /**
     * LOWEST runs before other listeners of this event, so they see the user with its current name
     * and login time.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
	CMIUser user = getUser(event.getPlayer());
	// On a name change, the old lower-case key is removed before the new one is added, so the old
	// name no longer finds this user.
	if (!event.getPlayer().getName().equals(user.getName())) {
	    if (user.getName() != null)
		byName.remove(user.getName().toLowerCase());
	    user.setName(event.getPlayer().getName());
	    byName.put(user.getName().toLowerCase(), user);
	}
	user.setLastLoginTime(System.currentTimeMillis());
	user.addForDelayedSave();
	plugin.getDbManager().saveBatchAsync(true);
    }

    /**
     * MONITOR runs after every other listener, so the display name and location recorded are the
     * final ones.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
	CMIUser user = getUser(event.getPlayer());
	user.setDisplayName(event.getPlayer().getDisplayName());
	user.setLastLogoffTime(System.currentTimeMillis());
	user.setLogOutLocation(event.getPlayer().getLocation());
	user.addForDelayedSave();
	plugin.getDbManager().saveBatchAsync(true);
    }

    /**
     * Shows a command a player used to every other online user who spies on commands.
     */
    public void sendMessageToCommandSpies(Player player, String command) {
	for (Player one : plugin.getServer().getOnlinePlayers()) {
	    // The player who ran the command never sees their own; only users already cached are
	    // checked, and none are created.
	    if (one.equals(player))
		continue;
	    CMIUser user = byUUID.get(one.getUniqueId());
	    if (user != null && user.isCommandSpy())
		plugin.sendMessage(one, LC.info_CommandSpy, new Snd().setSender(player).setTarget(player), "[command]", command);
	}
    }

    public int getTotalUserCount() {
	return byUUID.size();
    }

    public Location convertStringToLocation(String text) {
	return convertStringToLocation(text, false);
    }

    /**
     * A location written as world;x;y;z(;yaw;pitch) (':' also separates); null when the world is
     * unknown or a number doesn't parse. With center, whole x and z move to the block's middle.
     */
    public Location convertStringToLocation(String text, boolean center) {
	if (text == null)
	    return null;
	// Either ";" or ":" separates, so both the full and the short form read back; fewer than four
	// parts gives null.
	String[] parts = text.split("[;:]");
	if (parts.length < 4)
	    return null;
	World world = plugin.getUtilManager().getWorld(parts[0]);
	if (world == null)
	    return null;
	try {
	    double x = Double.parseDouble(parts[1]);
	    double y = Double.parseDouble(parts[2]);
	    double z = Double.parseDouble(parts[3]);
	    // Only whole coordinates are centred: with center, "world;10;64;-3" gives x 10.5 and z
	    // -2.5, while 10.2 stays as it is; y is never moved.
	    if (center && x == Math.floor(x))
		x += 0.5;
	    if (center && z == Math.floor(z))
		z += 0.5;
	    Location loc = new Location(world, x, y, z);
	    // Yaw and pitch are read only when both are present; a fifth part alone is ignored.
	    if (parts.length > 5) {
		loc.setYaw(Float.parseFloat(parts[4]));
		loc.setPitch(Float.parseFloat(parts[5]));
	    }
	    return loc;
	} catch (NumberFormatException e) {
	    return null;
	}
    }

    /**
     * The location as world;x;y;z;yaw;pitch, as convertStringToLocation reads it.
     */
    public String convertLocToString(Location loc) {
	// Coordinates are written in full, so convertStringToLocation gives back the same point, yaw
	// and pitch.
	return loc.getWorld().getName() + ";" + loc.getX() + ";" + loc.getY() + ";" + loc.getZ() + ";" + loc.getYaw() + ";" + loc.getPitch();
    }

    /**
     * A user by name, or by uuid when acceptUuid is set and the text is one; with onlineOnly, only
     * an online player's.
     */
    public CMIUser getUser(String nameOrUuid, boolean acceptUuid, boolean onlineOnly) {
	CMIUser user = null;
	// 36 characters is the length of a canonical uuid. Text that fails to parse, or a uuid with no
	// user, falls back to the name lookup.
	if (acceptUuid && nameOrUuid != null && nameOrUuid.length() == 36)
	    try {
		user = getUser(UUID.fromString(nameOrUuid));
	    } catch (IllegalArgumentException e) {
	    }
	if (user == null)
	    user = getUser(nameOrUuid);
	// With onlineOnly, a found user who is offline gives null.
	return user == null || onlineOnly && !user.isOnline() ? null : user;
    }

    /**
     * Users sharing a name with another user, by lower-case name, each group of two or more.
     */
    public Map<String, List<CMIUser>> getDuplicatedUsers() {
	Map<String, List<CMIUser>> all = new LinkedHashMap<>();
	// Grouping goes over byUUID, since byName keeps just one user per name: users "Steve" and
	// "steve" form one group under "steve".
	for (CMIUser one : byUUID.values())
	    if (one.getName() != null)
		all.computeIfAbsent(one.getName().toLowerCase(), k -> new ArrayList<>()).add(one);
	all.values().removeIf(l -> l.size() < 2);
	return all;
    }

    /**
     * Forgets the user in memory (the database row stays); an online player is kicked when kick
     * is set.
     */
    public void softRemoveUser(CMIUser user, boolean kick) {
	byUUID.remove(user.getUniqueId());
	// The name key is removed only if it points to this user. It then goes to another user with
	// the same name, if any, with the last one met winning.
	if (user.getName() != null && byName.get(user.getName().toLowerCase()) == user) {
	    byName.remove(user.getName().toLowerCase());
	    for (CMIUser one : byUUID.values())
		if (user.getName().equalsIgnoreCase(one.getName()))
		    byName.put(one.getName().toLowerCase(), one);
	}
	Player player = user.getPlayer(false);
	if (kick && player != null)
	    player.kickPlayer("");
    }

    /**
     * Switches all kept data of the two users: each player gets the other's. False when either is
     * not in the database or it fails.
     */
    public boolean switchPlayerData(CMIUser a, CMIUser b) {
	try {
	    a.addForDelayedSave();
	    b.addForDelayedSave();
	    plugin.getDbManager().saveBatchAsync(false);
	    // An id of 0 is taken as not yet stored, and the method then returns false without
	    // switching.
	    if (a.getId() == 0 || b.getId() == 0)
		return false;
	    plugin.getDbManager().getDB().switchUsers(a, b);
	    // Both users are dropped from memory and reloaded by id, so the cache holds the switched
	    // rows rather than the old objects.
	    softRemoveUser(a, false);
	    softRemoveUser(b, false);
	    addUser(plugin.getDbManager().getDB().loadUser(a.getId()));
	    addUser(plugin.getDbManager().getDB().loadUser(b.getId()));
	    return true;
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }

    private static final String fakeUserName = "CMIFakeOperator";

    /**
     * The name of the operator the plugin builds to run commands as a player where no player is.
     */
    public String getFakeUserName() {
	return fakeUserName;
    }

    /**
     * The offline-mode id of the fake operator's name.
     */
    public UUID getFakeUserUUID() {
	// A name-based uuid of the prefixed name, so every call gives the same value.
	return UUID.nameUUIDFromBytes(("OfflinePlayer:" + fakeUserName).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The user with the id, made and saved when there is none yet (as for players taken over from
     * another plug-in's files who never joined here).
     */
    public CMIUser getOrCreateUser(UUID uuid, String name) {
	// Only the cache is checked; a user made here is queued for saving like a joining player.
	CMIUser user = getUser(uuid);
	if (user == null) {
	    user = new CMIUser(uuid, name);
	    addUser(user);
	    user.addForDelayedSave();
	}
	return user;
    }

    /**
     * The user of a player the server knows; a new one is made only with create.
     */
    public CMIUser getUser(OfflinePlayer player, boolean create) {
	// Without create, an online player who is not yet a user gives null; with it, an online player
	// gets a new user as in getUser(Player).
	if (create && player instanceof Player)
	    return getUser((Player) player);
	return player == null ? null : byUUID.get(player.getUniqueId());
    }

    /**
     * The location as world:x:y:z in whole blocks; empty for none.
     */
    public String convertLocToStringShort(Location loc) {
	if (loc == null || loc.getWorld() == null)
	    return "";
	// Block coordinates round down, so x -0.5 is written as -1. convertStringToLocation reads this
	// form back, and with center it gives the block's middle.
	return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }
}
