/*
 * Wraps Bukkit statistics in CMIStatistic, tying each to what its extra argument names (nothing, a
 * block, an item or an entity) and how its value is counted, and reads or sets them for a player.
 * TRAVEL has no Bukkit statistic and is the sum of the movement counters. The play-time ranking is
 * built in a scheduled task into a TreeMap sorted highest first and counts as fresh for five
 * minutes after the build. The join handler raises the server's play-time counter to the kept
 * value when that option is on.
 */
package com.Quarilor.CMI.Modules.Statistics;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Player statistics as the plugin names them, and the play time ranking of all users, made on
 * demand and kept for five minutes.
 */
public class StatsManager implements Listener {

    /**
     * What the extra argument of a statistic names.
     */
    public enum CMIType {
	None, Block, Item, Entity;
    }

    /** What a statistic counts; time is kept in ticks and shown in milliseconds. */
    public enum svt {
	Time, Distance, Count;
    }

    public enum CMIStatistic {
	/**
	 * Bukkit's PLAY_ONE_MINUTE counter counts ticks, hence the constant's name.
	 */
	PLAY_ONE_TICK(Statistic.PLAY_ONE_MINUTE, CMIType.None, svt.Time),
	TIME_SINCE_DEATH(Statistic.TIME_SINCE_DEATH, CMIType.None, svt.Time),
	SNEAK_TIME(Statistic.SNEAK_TIME, CMIType.None, svt.Time),
	DEATHS(Statistic.DEATHS, CMIType.None, svt.Count),
	MOB_KILLS(Statistic.MOB_KILLS, CMIType.None, svt.Count),
	PLAYER_KILLS(Statistic.PLAYER_KILLS, CMIType.None, svt.Count),
	JUMP(Statistic.JUMP, CMIType.None, svt.Count),
	LEAVE_GAME(Statistic.LEAVE_GAME, CMIType.None, svt.Count),
	DAMAGE_DEALT(Statistic.DAMAGE_DEALT, CMIType.None, svt.Count),
	DAMAGE_TAKEN(Statistic.DAMAGE_TAKEN, CMIType.None, svt.Count),
	KILL_ENTITY(Statistic.KILL_ENTITY, CMIType.Entity, svt.Count),
	ENTITY_KILLED_BY(Statistic.ENTITY_KILLED_BY, CMIType.Entity, svt.Count),
	WALK_ONE_CM(Statistic.WALK_ONE_CM, CMIType.None, svt.Distance),
	FLY_ONE_CM(Statistic.FLY_ONE_CM, CMIType.None, svt.Distance),
	MINE_BLOCK(Statistic.MINE_BLOCK, CMIType.Block, svt.Count),
	DROP(Statistic.DROP, CMIType.Item, svt.Count),
	BEACON_INTERACTION(Statistic.BEACON_INTERACTION, CMIType.None, svt.Count),
	DISPENSER_INSPECTED(Statistic.DISPENSER_INSPECTED, CMIType.None, svt.Count),
	CHEST_OPENED(Statistic.CHEST_OPENED, CMIType.None, svt.Count),
	/** Every way of moving added up. */
	TRAVEL(null, CMIType.None, svt.Distance);

	private final Statistic bukkitStat;
	private final CMIType subType;
	private final svt type;

	CMIStatistic(Statistic bukkitStat, CMIType subType, svt type) {
	    this.bukkitStat = bukkitStat;
	    this.subType = subType;
	    this.type = type;
	}

	public Statistic getBukkitStat() {
	    return bukkitStat;
	}

	public CMIType getSubType() {
	    return subType;
	}

	public svt getType() {
	    return type;
	}

	/**
	 * The readable name, for example "Play One Tick".
	 */
	public String getName() {
	    StringBuilder sb = new StringBuilder();
	    // Splits the lower-cased name on underscores and capitalises each part: TIME_SINCE_DEATH
	    // gives "Time Since Death".
	    for (String one : name().toLowerCase().split("_"))
		sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(one.charAt(0))).append(one.substring(1));
	    return sb.toString();
	}
    }

    private final CMI plugin;
    /**
     * Sorted in reverse so the highest play time comes first; loadStats replaces it whole.
     */
    private SortedMap<Long, CMIUser> top = new TreeMap<>(Collections.reverseOrder());
    /**
     * True from a loadStats call until its task has stored the new ranking.
     */
    private boolean scanning = false;
    /**
     * Time in milliseconds of the last ranking build; 0 means never built.
     */
    private long loadedAt = 0;

    public StatsManager(CMI plugin) {
	this.plugin = plugin;
    }

    public CMIStatistic getStatisticByName(String name) {
	// Matches with or without underscores, so "mob_kills" and "MobKills" both give MOB_KILLS; null
	// when none matches.
	for (CMIStatistic one : CMIStatistic.values())
	    if (one.name().equalsIgnoreCase(name) || one.name().replace("_", "").equalsIgnoreCase(name))
		return one;
	return null;
    }

    /**
     * The statistic's raw value (ticks for time); an entity statistic reads the entity type given,
     * a block or item statistic the material.
     */
    public long getRaw(Player player, CMIStatistic stat, String subType) {
	// TRAVEL is the sum of the TRAVEL_STATS counters, in centimetres.
	if (player != null && stat == CMIStatistic.TRAVEL) {
	    long total = 0;
	    for (Statistic one : TRAVEL_STATS)
		total += player.getStatistic(one);
	    return total;
	}
	// A null player, and any statistic without a Bukkit counter, read as 0.
	if (player == null || stat.getBukkitStat() == null)
	    return 0;
	if (stat.getSubType() == CMIType.Entity) {
	    EntityType type = entityType(subType);
	    // An unknown entity name reads as 0 instead of failing.
	    return type == null ? 0 : player.getStatistic(stat.getBukkitStat(), type);
	}
	if (stat.getSubType() == CMIType.None)
	    return player.getStatistic(stat.getBukkitStat());
	Material mat = material(stat, subType);
	return mat == null ? 0 : player.getStatistic(stat.getBukkitStat(), mat);
    }

    /**
     * The material named for a block or item statistic; null when it is none or not of that kind.
     */
    private static Material material(CMIStatistic stat, String name) {
	Material mat = Material.matchMaterial(name);
	// A block statistic needs a block and an item statistic an item, so MINE_BLOCK with
	// "diamond_sword" gives null.
	return mat == null || !(stat.getSubType() == CMIType.Block ? mat.isBlock() : mat.isItem()) ? null : mat;
    }

    private static EntityType entityType(String name) {
	try {
	    // Any failure, including an unknown name, gives null.
	    return EntityType.valueOf(name.toUpperCase());
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Sets the statistic (ticks for time) and saves the player; false for one that can't be set.
     */
    public boolean changeTo(Player player, CMIStatistic stat, String subType, Long value) {
	// Bukkit counters hold an int, so values outside 0 to Integer.MAX_VALUE are refused:
	// 3,000,000,000 gives false; TRAVEL, having no counter, always gives false.
	if (player == null || stat.getBukkitStat() == null || value == null || value < 0 || value > Integer.MAX_VALUE)
	    return false;
	if (stat.getSubType() == CMIType.Entity) {
	    EntityType type = entityType(subType);
	    if (type == null)
		return false;
	    player.setStatistic(stat.getBukkitStat(), type, value.intValue());
	} else if (stat.getSubType() == CMIType.None)
	    player.setStatistic(stat.getBukkitStat(), value.intValue());
	else {
	    Material mat = material(stat, subType);
	    if (mat == null)
		return false;
	    player.setStatistic(stat.getBukkitStat(), mat, value.intValue());
	}
	// Saves only after the counter was actually set.
	plugin.save(player);
	return true;
    }

    public boolean isScanning() {
	return scanning;
    }

    public boolean isDataLoaded() {
	// True when the last build is under 300,000 ms old; never built (0) gives false.
	return loadedAt > System.currentTimeMillis() - 5 * 60 * 1000L;
    }

    /**
     * Ranks every user by play time on the next tick, then runs playtimetop again for the sender.
     */
    public void loadStats(CommandSender sender, String name) {
	// Set before scheduling so callers see that a build is underway.
	scanning = true;
	// Runs on the server thread at the next tick.
	plugin.getServer().getScheduler().runTask(plugin, () -> {
	    SortedMap<Long, CMIUser> map = new TreeMap<>(Collections.reverseOrder());
	    for (CMIUser one : plugin.getPlayerManager().getAllUsers().values()) {
		long time = one.getTotalPlayTime(true);
		// Equal times stay apart, a millisecond lower each.
		while (map.containsKey(time))
		    time--;
		map.put(time, one);
	    }
	    // Swapped in whole, so readers see either the old ranking or the new one, never a
	    // half-built map.
	    top = map;
	    loadedAt = System.currentTimeMillis();
	    scanning = false;
	    if (sender != null)
		plugin.performCommand(sender, plugin.getCommandManager().getLabel() + " playtimetop" + (name == null ? "" : " " + name));
	});
    }

    /**
     * The live map, not a copy; keys may be lowered by the tie-breaking in loadStats.
     */
    public SortedMap<Long, CMIUser> getTop() {
	return top;
    }

    public int getTotalCount() {
	return top.size();
    }

    /**
     * The user's place in the ranking, from 1; 0 when not ranked.
     */
    public int getPlace(CMIUser user) {
	// Walks the ranking highest first, counting places: the third user gives 3.
	int i = 0;
	for (CMIUser one : top.values()) {
	    i++;
	    if (one.equals(user))
		return i;
	}
	return 0;
    }

    /**
     * Puts back the play time kept in the database when the server's counter has less.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
	// Does nothing unless play time is configured to come from the statistics.
	if (!plugin.getConfigManager().PlayTimeFromStats)
	    return;
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	// Divided by 50 to turn milliseconds into ticks: 3,600,000 ms gives 72,000 ticks.
	long kept = user.getTotalPlayTime(false) / 50;
	// Only raises the counter, and only to a value that fits in an int.
	if (kept > event.getPlayer().getStatistic(Statistic.PLAY_ONE_MINUTE) && kept <= Integer.MAX_VALUE)
	    event.getPlayer().setStatistic(Statistic.PLAY_ONE_MINUTE, (int) kept);
    }

    /**
     * The centimetre counters that getRaw adds up for TRAVEL.
     */
    private static final Statistic[] TRAVEL_STATS = { Statistic.WALK_ONE_CM, Statistic.SPRINT_ONE_CM, Statistic.CROUCH_ONE_CM, Statistic.SWIM_ONE_CM,
	Statistic.WALK_UNDER_WATER_ONE_CM, Statistic.FALL_ONE_CM, Statistic.CLIMB_ONE_CM, Statistic.FLY_ONE_CM, Statistic.AVIATE_ONE_CM, Statistic.BOAT_ONE_CM,
	Statistic.MINECART_ONE_CM, Statistic.HORSE_ONE_CM, Statistic.PIG_ONE_CM };

    /**
     * The server's statistic behind it; null for one the plugin adds up itself (TRAVEL).
     */
    public Statistic getStatistic(CMIStatistic stat) {
	return stat.getBukkitStat();
    }
}
