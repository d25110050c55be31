/*
 * Loads Ranks.yml into CMIRank objects keyed by lowercased name. When the file has no Ranks
 * section, it writes an example chain and saves it. It also reads the two settings that rankinfo
 * and ranklist use. The list methods each print one kind of requirement with green or red for met
 * or missed, as rankinfo shows them, and getOverallDonePercentage folds all requirements into one
 * percent. getStatValue and countItems are shared with CMIRank.canRankup, so checks and displays
 * use the same numbers.
 */
package com.Quarilor.CMI.Modules.Ranks;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.Statistics.StatsManager.CMIStatistic;
import com.Quarilor.CMI.Modules.Statistics.StatsManager.svt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The ranks of Ranks.yml, what each needs, and the requirement lines rankinfo shows. mcMMO and
 * Jobs requirements aren't read: the plugin has no hook into either.
 */
public class RankManager {

    /** The first requirement a user misses for a rank; None when he meets them all. */
    public enum rankupFailType {
	/**
	 * Listed in the order CMIRank.canRankup checks requirements.
	 */
	None, Money, Exp, Votes, Stats, Perm, Items;
    }

    private final CMI plugin;
    /**
     * Lowercased keys in file order; the first DefaultRank found in this order is the default.
     */
    private final LinkedHashMap<String, CMIRank> ranks = new LinkedHashMap<String, CMIRank>();
    private boolean progressBar = true;
    private boolean listSamePathOnly = false;

    public RankManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	ConfigReader c;
	try {
	    c = new ConfigReader("Ranks.yml");
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
	// The header and the comments are written into the file by save at the end of load.
	c.header(Arrays.asList("Ranks: each with the ranks that follow it (NextRanks), what a player needs to rank up to it (Requirements: Money, Exp,",
	    "Votes, Permissions, Stats by statistic name in seconds for time, Items as material;amount), what the rankup takes (Cost)",
	    "and the commands run from the console with [playerName] and [rankName] on rankup (Commands) and rankdown (RankDownCommands).",
	    "A player without a rank has the DefaultRank one."));
	c.addComment("Settings.ProgressBar", "Shows a progress bar of the requirements in rankinfo");
	progressBar = c.get("Settings.ProgressBar", true);
	c.addComment("Settings.ListSamePathOnly", "ranklist shows a player only the ranks on his path");
	listSamePathOnly = c.get("Settings.ListSamePathOnly", false);
	// The example ranks are written only when no Ranks section exists, so user edits are never
	// overwritten.
	if (!c.getC().isConfigurationSection("Ranks")) {
	    c.getC().set("Ranks.Soldier.DisplayName", "&7Soldier");
	    c.getC().set("Ranks.Soldier.DefaultRank", true);
	    c.getC().set("Ranks.Soldier.NextRanks", Arrays.asList("Sergeant"));
	    c.getC().set("Ranks.Sergeant.DisplayName", "&6Sergeant");
	    c.getC().set("Ranks.Sergeant.NextRanks", Arrays.asList("Captain", "Knight"));
	    c.getC().set("Ranks.Sergeant.Requirements.Money", 100);
	    c.getC().set("Ranks.Sergeant.Requirements.Votes", 1);
	    c.getC().set("Ranks.Sergeant.Requirements.Stats.JUMP", 1);
	    c.getC().set("Ranks.Sergeant.Cost.Money", 100);
	    c.getC().set("Ranks.Sergeant.Commands", Arrays.asList("cmi feed [playerName]"));
	    c.getC().set("Ranks.Captain.DisplayName", "&cCaptain");
	    c.getC().set("Ranks.Captain.RankUpConfirmation", true);
	    c.getC().set("Ranks.Captain.Requirements.Exp", 50);
	    c.getC().set("Ranks.Knight.DisplayName", "&bKnight");
	    c.getC().set("Ranks.Knight.Requirements.Items", Arrays.asList("diamond;2"));
	    c.getC().set("Ranks.Knight.Cost.Items", Arrays.asList("diamond;2"));
	}
	// Cleared just before rebuilding, so a failed open of the file above leaves the old ranks in
	// place.
	ranks.clear();
	ConfigurationSection section = c.getC().getConfigurationSection("Ranks");
	for (String one : section.getKeys(false)) {
	    ConfigurationSection r = section.getConfigurationSection(one);
	    CMIRank rank = new CMIRank(one);
	    rank.setDisplayName(r.getString("DisplayName", one));
	    rank.setDefaultRank(r.getBoolean("DefaultRank", false));
	    rank.setRankUpConfirmation(r.getBoolean("RankUpConfirmation", false));
	    rank.setNextRanks(new ArrayList<String>(r.getStringList("NextRanks")));
	    LinkedHashMap<String, Long> stats = new LinkedHashMap<String, Long>();
	    ConfigurationSection s = r.getConfigurationSection("Requirements.Stats");
	    if (s != null)
		for (String stat : s.getKeys(false))
		    stats.put(stat.toUpperCase(), s.getLong(stat));
	    rank.setRequirements(r.getDouble("Requirements.Money", 0), r.getInt("Requirements.Exp", 0), r.getInt("Requirements.Votes", 0),
		new ArrayList<String>(r.getStringList("Requirements.Permissions")), stats, items(r.getStringList("Requirements.Items")));
	    rank.setCost(r.getDouble("Cost.Money", 0), r.getInt("Cost.Exp", 0), items(r.getStringList("Cost.Items")));
	    rank.setCommands(new ArrayList<String>(r.getStringList("Commands")), new ArrayList<String>(r.getStringList("RankDownCommands")));
	    ranks.put(one.toLowerCase(), rank);
	}
	// Saving writes back the defaults, comments and any example ranks added above.
	c.save();
	plugin.loadMessage(ranks.size(), "ranks", 0);
    }

    private static LinkedHashMap<Material, Integer> items(List<String> list) {
	LinkedHashMap<Material, Integer> map = new LinkedHashMap<Material, Integer>();
	for (String one : list) {
	    // Entries look like "diamond;2". Unknown materials are skipped, and an amount that is not
	    // a number drops the entry.
	    String[] split = one.split(";");
	    CMIMaterial mat = CMIMaterial.get(split[0]);
	    if (mat.isNone() || mat.getMaterial() == null)
		continue;
	    try {
		// Without an amount, one item is needed, so "diamond" means one diamond.
		map.put(mat.getMaterial(), split.length > 1 ? Integer.parseInt(split[1]) : 1);
	    } catch (NumberFormatException e) {
	    }
	}
	return map;
    }

    public CMIRank getRank(String name) {
	return name == null ? null : ranks.get(name.toLowerCase());
    }

    public LinkedHashMap<String, CMIRank> getRanks() {
	return ranks;
    }

    /**
     * The rank of players who have none set; null when Ranks.yml names none.
     */
    public CMIRank getDefaultRank() {
	// Returns the first rank in file order with DefaultRank set, even if several have it.
	for (CMIRank one : ranks.values())
	    if (one.isDefaultRank())
		return one;
	return null;
    }

    public boolean isProgressBar() {
	return progressBar;
    }

    public boolean isListSamePathOnly() {
	return listSamePathOnly;
    }

    /**
     * The user's value of a requirement statistic ("JUMP", "KILL_ENTITY:ZOMBIE"), time in seconds.
     */
    long getStatValue(CMIUser user, String key) {
	String[] split = key.split(":");
	CMIStatistic stat = plugin.getStatsManager().getStatisticByName(split[0]);
	if (stat == null)
	    return 0;
	long value = user.getStatistic(stat, split.length > 1 ? split[1] : null);
	// Time statistics are divided by 1000 into seconds to match the configured values, so 90500
	// gives 90; a statistic unknown to StatsManager counts as 0.
	return stat.getType() == svt.Time ? value / 1000 : value;
    }

    static int countItems(Player player, Material mat) {
	if (player == null)
	    return 0;
	int count = 0;
	for (ItemStack one : player.getInventory().getContents())
	    if (one != null && one.getType() == mat)
		count += one.getAmount();
	return count;
    }

    private static String color(double current, double needed) {
	// Green once the value reaches the need, red before that.
	return current >= needed ? "&2" : "&c";
    }

    private static String number(double value) {
	// Whole numbers print without a decimal part, so 100.0 shows "100" and 12.5 stays "12.5".
	return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    public void listMoneyRequirements(CommandSender sender, CMIUser user, CMIRank rank) {
	if (rank.getMoney() > 0)
	    plugin.info("rankinfo", sender, "requiredMoney", "[color]", color(user.getBalance(), rank.getMoney()), "[current]", number(user.getBalance()), "[needed]",
		number(rank.getMoney()));
    }

    public void listExpRequirements(CommandSender sender, CMIUser user, CMIRank rank) {
	if (rank.getExp() > 0)
	    plugin.info("rankinfo", sender, "requiredExp", "[color]", color(user.getExp(), rank.getExp()), "[current]", user.getExp(), "[needed]", rank.getExp());
    }

    public void listVoteRequirements(CommandSender sender, CMIUser user, CMIRank rank) {
	if (rank.getVotes() > 0)
	    plugin.info("rankinfo", sender, "requiredVotes", "[color]", color(user.getVotifierVotes(), rank.getVotes()), "[current]", user.getVotifierVotes(), "[needed]",
		rank.getVotes());
    }

    public void listStatsRequirements(CommandSender sender, CMIUser user, CMIRank rank) {
	for (Map.Entry<String, Long> one : rank.getStats().entrySet()) {
	    String[] split = one.getKey().split(":");
	    CMIStatistic stat = plugin.getStatsManager().getStatisticByName(split[0]);
	    if (stat == null)
		continue;
	    long current = getStatValue(user, one.getKey());
	    // The entity part, when present, is shown lowercased through the requiredStatsExtra
	    // message.
	    String extra = split.length > 1 ? plugin.getIM("rankinfo", "requiredStatsExtra", "[type]", split[1].toLowerCase()) : "";
	    // Seconds are multiplied back by 1000 before formatting as time; other statistics print as
	    // plain numbers.
	    String cur = stat.getType() == svt.Time ? plugin.getTimeManager().to24hourShort(current * 1000) : String.valueOf(current);
	    String need = stat.getType() == svt.Time ? plugin.getTimeManager().to24hourShort(one.getValue() * 1000) : String.valueOf(one.getValue());
	    plugin.info("rankinfo", sender, "requiredStats", "[name]", plugin.getIM("stats", "Statistics." + stat.name()), "[extra]", extra, "[color]",
		color(current, one.getValue()), "[current]", cur, "[needed]", need);
	}
    }

    public void listPermRequirements(CommandSender sender, CMIUser user, CMIRank rank) {
	if (rank.getPermissions().isEmpty())
	    return;
	Player player = user.getPlayer(false);
	StringBuilder sb = new StringBuilder(plugin.getIM("rankinfo", "requiredPerm"));
	for (String one : rank.getPermissions())
	    sb.append(player != null && player.hasPermission(one) ? "&2" : "&c").append(one).append(' ');
	plugin.sendMessage(sender, sb.toString().trim());
    }

    /**
     * Nothing to show: there is no mcMMO hook to read levels from.
     */
    public void listMcmmoRequirements(CommandSender sender, CMIUser user, CMIRank rank) {
    }

    /**
     * Nothing to show: there is no Jobs hook to read levels from.
     */
    public void listJobsRequirements(CommandSender sender, CMIUser user, CMIRank rank) {
    }

    public void listItemRequirements(CommandSender sender, CMIUser user, CMIRank rank) {
	if (rank.getItems().isEmpty())
	    return;
	Player player = user.getPlayer(false);
	RawMessage rm = new RawMessage();
	rm.add(plugin.getIM("rankinfo", "requiredItem"));
	for (Map.Entry<Material, Integer> one : rank.getItems().entrySet()) {
	    int have = countItems(player, one.getKey());
	    String color = color(have, one.getValue());
	    // Each item shows as its name with a hover text giving the current and needed amounts.
	    rm.add(plugin.getIM("rankinfo", "requiredItemsList", "[color]", color, "[name]", CMIMaterial.get(one.getKey()).getName()) + " ",
		plugin.getIM("rankinfo", "requiredItemListHover", "[color]", color, "[current]", have, "[needed]", one.getValue()));
	}
	rm.show(sender);
    }

    /**
     * How far the user is with the rank's requirements, in percent: each requirement counts the
     * same, done as far as its value is reached.
     */
    public Double getOverallDonePercentage(CMIUser user, CMIRank rank) {
	List<Double> parts = new ArrayList<Double>();
	if (rank.getMoney() > 0)
	    parts.add(user.getBalance() / rank.getMoney());
	if (rank.getExp() > 0)
	    parts.add((double) user.getExp() / rank.getExp());
	if (rank.getVotes() > 0)
	    parts.add((double) user.getVotifierVotes() / rank.getVotes());
	for (Map.Entry<String, Long> one : rank.getStats().entrySet())
	    parts.add(one.getValue() <= 0 ? 1D : (double) getStatValue(user, one.getKey()) / one.getValue());
	Player player = user.getPlayer(false);
	for (String one : rank.getPermissions())
	    parts.add(player != null && player.hasPermission(one) ? 1D : 0D);
	for (Map.Entry<Material, Integer> one : rank.getItems().entrySet())
	    parts.add((double) countItems(player, one.getKey()) / one.getValue());
	if (parts.isEmpty())
	    return 100D;
	double sum = 0;
	for (double one : parts)
	    sum += Math.min(1D, one);
	return sum / parts.size() * 100D;
    }
}
