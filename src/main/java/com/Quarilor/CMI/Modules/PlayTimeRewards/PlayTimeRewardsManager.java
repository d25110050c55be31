/*
 * Reads PlayTimeRewards.yml into repeating rewards, kept in config order, and one-time rewards,
 * sorted by the play time they need. It then schedules check to run on the server thread every
 * CheckInterval seconds. Each check compares an online player's total play time with the start
 * stored per repeating reward on the user, and with the set of one-time rewards the user already
 * got. Due auto-claim rewards run their commands and update that user data; other due rewards only
 * trigger a notice. load clears both reward maps before filling them again.
 */
package com.Quarilor.CMI.Modules.PlayTimeRewards;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.utils.TimeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * The play time rewards of PlayTimeRewards.yml. Every CheckInterval seconds online players get
 * their due auto-claim rewards and are told about rewards waiting to be claimed.
 */
public class PlayTimeRewardsManager {

    /**
     * Static and public, so it is shared by every manager and read by check on each run; load
     * resets it from Settings.RequiresPermission.
     */
    public static boolean RequiresPermission = false;

    private final CMI plugin;
    private final Map<String, PTRRepeat> repeating = new LinkedHashMap<>();
    /**
     * Keyed by required play time in milliseconds, so iteration starts at the soonest reward; load
     * keeps the keys unique.
     */
    private final TreeMap<Long, PTROneTime> oneTime = new TreeMap<>();
    /**
     * Filled by updateAfkAction with the current time; check drops a player's entry as soon as
     * they are seen not afk.
     */
    private final Map<UUID, Long> afkAction = new HashMap<>();
    private boolean excludeAfk = true;
    private int oneTimeAmount = 3;

    public PlayTimeRewardsManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	ConfigReader c;
	try {
	    c = new ConfigReader("PlayTimeRewards.yml");
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
	c.header(Arrays.asList("Play time rewards. Times like 1h30m; commands run from the console with [playerName]"));
	RequiresPermission = c.get("Settings.RequiresPermission", false);
	excludeAfk = c.get("Settings.ExcludeAfk", true);
	oneTimeAmount = c.get("Settings.OneTimeAmount", 3);
	int interval = c.get("Settings.CheckInterval", 60);
	// Sample rewards are written only when neither section exists, so a config with either section
	// never gets them.
	if (!c.getC().isConfigurationSection("Repeating") && !c.getC().isConfigurationSection("OneTime")) {
	    c.getC().set("Repeating.hourly.PayEvery", "1h");
	    c.getC().set("Repeating.hourly.Commands", Arrays.asList("cmi feed [playerName]"));
	    c.getC().set("OneTime.firstday.PayFor", "1d");
	    c.getC().set("OneTime.firstday.Commands", Arrays.asList("cmi exp [playerName] add 100"));
	}
	repeating.clear();
	oneTime.clear();
	for (String one : keys(c, "Repeating")) {
	    // The path prefix makes the following reads look inside this reward's own section.
	    c.setPath("Repeating." + one + ".");
	    // Description defaults to one line built from the PayEvery text, such as "&7Every 1h".
	    repeating.put(one, new PTRRepeat(one, c.get("DisplayName", one), c.get("Description", Arrays.asList("&7Every " + c.get("PayEvery", "1h"))),
		time(c.get("PayEvery", "1h")), c.get("AutoClaim", false), c.get("StackRewards", true), c.get("Commands", Arrays.asList())));
	}
	for (String one : keys(c, "OneTime")) {
	    c.setPath("OneTime." + one + ".");
	    long payFor = time(c.get("PayFor", "1d"));
	    // Rewards for the same time stay apart, a millisecond later each.
	    while (oneTime.containsKey(payFor))
		payFor++;
	    // The reward is built with the adjusted time, so its getPayFor matches its key: two
	    // rewards both set to 1d get 86400000 and 86400001.
	    oneTime.put(payFor, new PTROneTime(one, c.get("DisplayName", one), c.get("Description", Arrays.asList()), payFor, c.get("AutoClaim", false),
		c.get("Commands", Arrays.asList())));
	}
	c.resetPath();
	c.save();
	plugin.consoleMessage("&eLoaded (&6" + (repeating.size() + oneTime.size()) + "&e) play time rewards");
	// CheckInterval is in seconds and becomes ticks at 20 a second, so 60 gives a delay and period
	// of 1200 ticks.
	plugin.getServer().getScheduler().runTaskTimer(plugin, this::check, interval * 20L, interval * 20L);
    }

    private static List<String> keys(ConfigReader c, String section) {
	ConfigurationSection s = c.getC().getConfigurationSection(section);
	// A missing section gives an empty list; only the direct child keys, the reward names, are
	// read.
	return s == null ? Arrays.asList() : new ArrayList<>(s.getKeys(false));
    }

    private static long time(String text) {
	try {
	    // The range read from the text is multiplied by 1000 to give milliseconds; text that
	    // throws while parsing falls back to one hour, 3600000 ms.
	    return TimeManager.timeModifier.getTimeRangeFromString(text) * 1000L;
	} catch (Exception e) {
	    return 60 * 60 * 1000L;
	}
    }

    public PTROneTime getOneTimeRewardByName(String name) {
	// Linear, case-insensitive search in play time order; the first match wins, and null means no
	// reward has that name.
	for (PTROneTime one : oneTime.values())
	    if (one.getName().equalsIgnoreCase(name))
		return one;
	return null;
    }

    public PTRRepeat getRepeatingRewardByName(String name) {
	// The same case-insensitive scan over the repeating rewards in config order.
	for (PTRRepeat one : repeating.values())
	    if (one.getName().equalsIgnoreCase(name))
		return one;
	return null;
    }

    public Map<String, PTRRepeat> getRepeatableRewards() {
	// The live map is returned, so changes to it change what check pays.
	return repeating;
    }

    /**
     * One-time rewards by the play time they need, soonest first.
     */
    public TreeMap<Long, PTROneTime> getOneTimeRewards() {
	return oneTime;
    }

    /**
     * Time spent afk doesn't count towards rewards.
     */
    public boolean isExcludeAfk() {
	return excludeAfk;
    }

    /**
     * How many pending one-time rewards the list shows.
     */
    public int getOneTimeAmount() {
	return oneTimeAmount;
    }

    /**
     * Up to when the afk time of the user was already taken off their rewards.
     */
    public Long getAfkAction(CMIUser user) {
	return afkAction.get(user.getUniqueId());
    }

    public void updateAfkAction(CMIUser user) {
	afkAction.put(user.getUniqueId(), System.currentTimeMillis());
    }

    private void check() {
	for (Player player : plugin.getServer().getOnlinePlayers()) {
	    CMIUser user = plugin.getPlayerManager().getUser(player);
	    // A player seen active loses their afk mark. An afk player is skipped entirely only when
	    // ExcludeAfk is on; otherwise they are checked like anyone else.
	    if (!user.isAfk())
		afkAction.remove(user.getUniqueId());
	    else if (excludeAfk)
		continue;
	    long played = user.getTotalPlayTime(true);
	    boolean waiting = false;
	    for (Map.Entry<String, PTRRepeat> one : repeating.entrySet()) {
		if (RequiresPermission && !CMIPerm.prewards_$1.hasPermission(player, one.getKey().toLowerCase()))
		    continue;
		PTRRepeat r = one.getValue();
		// The user's map holds, per reward object, the play time from which the current period
		// counts. A reward seen for the first time starts at the current play time, so play before
		// that never pays it.
		Long start = user.getRepeatableRewards().get(r);
		if (start == null) {
		    user.getRepeatableRewards().put(r, played);
		    user.addForDelayedSave();
		    continue;
		}
		// Counts the whole periods passed since the start: with PayEvery 1h (3600000) and 2.5h of
		// play since the start, due is 2.
		long due = (played - start) / r.getPayEvery();
		if (due < 1)
		    continue;
		// A reward that is not auto-claimed keeps its start unchanged here, so it stays due and
		// only causes the notice.
		if (!r.isAutoClaim()) {
		    waiting = true;
		    continue;
		}
		// Stacked rewards run once per due period; others run a single time however many periods
		// passed.
		for (int i = 0; i < (r.isStackRewards() ? due : 1); i++)
		    r.performCommands(player);
		// Stacking moves the start by whole periods only, keeping leftover progress: start 0 with
		// due 2 becomes 7200000, leaving the half hour. Without stacking, the start jumps to the
		// current play time and that leftover is dropped.
		user.getRepeatableRewards().put(r, r.isStackRewards() ? start + due * r.getPayEvery() : played);
		user.addForDelayedSave();
	    }
	    for (PTROneTime one : oneTime.values()) {
		// Skips rewards not reached yet, already in the user's received set, or lacking the
		// permission. The loop goes through every reward rather than stopping at the first
		// unreached key.
		if (one.getPayFor() > played || user.getOneTimeRewards().contains(one)
		    || RequiresPermission && !CMIPerm.prewards_$1.hasPermission(player, one.getName().toLowerCase()))
		    continue;
		if (!one.isAutoClaim()) {
		    waiting = true;
		    continue;
		}
		one.performCommands(player);
		// Adding the reward to the user's set keeps later checks from paying it again.
		user.getOneTimeRewards().add(one);
		user.addForDelayedSave();
	    }
	    // One notice per player per check, however many rewards wait.
	    if (waiting)
		plugin.info("prewards", player, "inform");
	}
    }
}
