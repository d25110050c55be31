package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.DataBase.DBDAO.UserTablesFields;
import com.Quarilor.CMI.Modules.Homes.CmiHome;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A player the plugin knows, online or not, kept in the database.
 */
public class CMIUser {

    private int id = 0;
    private final UUID uuid;
    private String name;
    private String displayName;
    private Long lastLoginTime;
    private Long lastLogoffTime;
    private boolean vanished = false;
    private boolean afk = false;

    public CMIUser(UUID uuid, String name) {
	this.uuid = uuid;
	this.name = name;
    }

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    public UUID getUniqueId() {
	return uuid;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    /**
     * The online player's display name, else the last one known, else the name.
     */
    public String getDisplayName() {
	Player player = getPlayer(false);
	if (player != null)
	    displayName = player.getDisplayName();
	return displayName == null ? name : displayName;
    }

    public void setDisplayName(String displayName) {
	this.displayName = displayName;
    }

    public Player getPlayer() {
	return getPlayer(true);
    }

    /**
     * The online player; null while offline.
     */
    public Player getPlayer(boolean load) {
	return Bukkit.getPlayer(uuid);
    }

    public boolean isOnline() {
	return getPlayer(false) != null;
    }

    public boolean isVanished() {
	return vanished;
    }

    public void setVanished(boolean vanished) {
	this.vanished = vanished;
    }

    public boolean isAfk() {
	return afk;
    }

    public void setAfk(boolean afk) {
	this.afk = afk;
    }

    public Long getLastLoginTime() {
	return lastLoginTime;
    }

    public void setLastLoginTime(Long lastLoginTime) {
	this.lastLoginTime = lastLoginTime;
    }

    public Long getLastLogoffTime() {
	return lastLogoffTime;
    }

    public void setLastLogoffTime(Long lastLogoffTime) {
	this.lastLogoffTime = lastLogoffTime;
    }

    /**
     * The player's main permission group, or null without a permission plugin that has groups.
     */
    public String getGroupName() {
	Player player = getPlayer(false);
	return player == null ? null : CMI.getInstance().getPermissionsManager().getMainGroup(player);
    }

    public void addForDelayedSave() {
	CMI.getInstance().getDbManager().addForSave(this);
    }
    /**
     * The value kept in a database column; null for a column nothing fills.
     */
    public Object getDbValue(UserTablesFields field) {
	switch (field) {
	case DeathLocation:
	    return CMILocation.toDbString(deathLoc);
	case Homes:
	    return homesToDbString();
	case teleportToggled:
	    return teleportToggled ? 1 : 0;
	case TeleportLocation:
	    return CMILocation.toDbString(lastTeleportLocation);
	case player_uuid:
	    return uuid.toString();
	case username:
	    return name;
	case LastLoginTime:
	    return lastLoginTime;
	case LastLogoffTime:
	    return lastLogoffTime;
	default:
	    return null;
	}
    }

    /**
     * Takes a database column's value, as loadUsers reads it.
     */
    public void setDbValue(UserTablesFields field, Object value) {
	switch (field) {
	case DeathLocation:
	    deathLoc = CMILocation.fromDbString((String) value);
	    break;
	case Homes:
	    homes.clear();
	    if (value != null)
		for (String line : ((String) value).split("\n")) {
		    CmiHome home = line.isEmpty() ? null : CmiHome.fromDbString(line);
		    if (home != null)
			homes.put(home.getName().toLowerCase(), home);
		}
	    break;
	case teleportToggled:
	    teleportToggled = value != null && ((Number) value).intValue() == 1;
	    break;
	case TeleportLocation:
	    lastTeleportLocation = CMILocation.fromDbString((String) value);
	    break;
	case LastLoginTime:
	    lastLoginTime = ((Number) value).longValue();
	    break;
	case LastLogoffTime:
	    lastLogoffTime = ((Number) value).longValue();
	    break;
	default:
	    break;
	}
    }

    // ---- teleport ----

    private boolean teleportToggled = false;
    private CMILocation lastTeleportLocation;
    private final java.util.Set<UUID> ignores = new java.util.HashSet<>();
    private boolean silenceMode = false;

    public boolean isTeleportToggled() {
	return teleportToggled;
    }

    /**
     * With save, the change is written to the database.
     */
    public void setTeleportToggled(boolean teleportToggled, boolean save) {
	this.teleportToggled = teleportToggled;
	if (save)
	    addForDelayedSave();
    }

    public boolean isIgnoring(UUID uuid) {
	return ignores.contains(uuid);
    }

    public boolean isSilenceMode() {
	return silenceMode;
    }

    /**
     * Where the player is while online; null while offline.
     */
    public org.bukkit.Location getLocation() {
	Player player = getPlayer(false);
	return player == null ? null : player.getLocation();
    }

    public org.bukkit.World getWorld() {
	org.bukkit.Location loc = getLocation();
	return loc == null ? null : loc.getWorld();
    }

    /**
     * The place the player left with the last teleport, for back.
     */
    public CMILocation getLastTeleportLocation() {
	return lastTeleportLocation;
    }

    public void setLastTeleportLocation(org.bukkit.Location loc) {
	lastTeleportLocation = loc == null ? null : new CMILocation(loc);
	addForDelayedSave();
    }

    private final java.util.Map<String, CmiHome> homes = new java.util.LinkedHashMap<>();

    /**
     * The home by name, case ignored; null without a name or such a home.
     */
    public CmiHome getHome(String name) {
	return name == null ? null : homes.get(name.toLowerCase());
    }

    /**
     * The homes by lower case name, in the order they were set.
     */
    public java.util.Map<String, CmiHome> getHomes() {
	return homes;
    }

    /**
     * The homes in the list slot; null when none is.
     */
    public java.util.List<CmiHome> getHomesBySlot(int slot) {
	java.util.List<CmiHome> list = new java.util.ArrayList<>();
	for (CmiHome one : homes.values())
	    if (one.getSlot() != null && one.getSlot() == slot)
		list.add(one);
	return list.isEmpty() ? null : list;
    }

    public void addHome(CmiHome home, boolean save) {
	homes.put(home.getName().toLowerCase(), home);
	if (save)
	    addForDelayedSave();
    }

    public void removeHome(CmiHome home) {
	homes.remove(home.getName().toLowerCase());
	addForDelayedSave();
    }

    private String homesToDbString() {
	if (homes.isEmpty())
	    return null;
	StringBuilder sb = new StringBuilder();
	for (CmiHome one : homes.values())
	    sb.append(sb.length() == 0 ? "" : "\n").append(one.toDbString());
	return sb.toString();
    }

    private CMILocation deathLoc;

    /**
     * Where the player died last, for dback.
     */
    public CMILocation getDeathLoc() {
	return deathLoc;
    }

    public void setDeathLoc(org.bukkit.Location loc) {
	deathLoc = loc == null ? null : new CMILocation(loc);
	addForDelayedSave();
    }

    /**
     * The compass direction the online player faces; null while offline.
     */
    public CMIDirection getLookDirection() {
	org.bukkit.Location loc = getLocation();
	return loc == null ? null : CMIDirection.getFromYaw(loc.getYaw());
    }

    /**
     * The facing in whole degrees clockwise from south, 0 to 359.
     */
    public int getLookDirectionInDegrees() {
	org.bukkit.Location loc = getLocation();
	return loc == null ? 0 : (int) (((loc.getYaw() % 360) + 360) % 360);
    }
}
