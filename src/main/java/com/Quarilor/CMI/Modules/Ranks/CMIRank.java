/*
 * Holds one rank as RankManager reads it from Ranks.yml. The rank keeps its display name and the
 * names of the ranks that may follow it. It also keeps the requirements a player must meet to rank
 * up to it, the cost taken on rankup and the console commands run on rankup and rankdown.
 * Follow-up ranks are stored as names and resolved through RankManager each time, so the rank
 * graph reflects the currently loaded ranks. canRankup checks requirements in a fixed order and
 * reports the first one missed; finalizeRankup takes the cost and runs the commands.
 */
package com.Quarilor.CMI.Modules.Ranks;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Ranks.RankManager.rankupFailType;
import com.Quarilor.CMI.Modules.Statistics.StatsManager.CMIStatistic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One rank of Ranks.yml: the ranks that follow it, what a player needs to rank up to it, what
 * the rankup costs and the commands run when a player reaches or leaves it.
 */
public class CMIRank {

    /**
     * The key as written in Ranks.yml; RankManager stores ranks under its lowercase form.
     */
    private final String name;
    private String displayName;
    private boolean defaultRank = false;
    private boolean rankUpConfirmation = false;
    /**
     * Names of the ranks that follow this one, resolved on every call of getNextRanks.
     */
    private List<String> nextRanks = new ArrayList<String>();
    private double money = 0;
    private int exp = 0;
    private int votes = 0;
    private List<String> permissions = new ArrayList<String>();
    /** Statistic ("PLAY_ONE_TICK" or with its entity, "KILL_ENTITY:ZOMBIE") to the value needed (seconds for time). */
    private LinkedHashMap<String, Long> stats = new LinkedHashMap<String, Long>();
    private LinkedHashMap<Material, Integer> items = new LinkedHashMap<Material, Integer>();
    private double moneyCost = 0;
    private int expCost = 0;
    private LinkedHashMap<Material, Integer> itemCost = new LinkedHashMap<Material, Integer>();
    private List<String> commands = new ArrayList<String>();
    private List<String> rankDownCommands = new ArrayList<String>();

    public CMIRank(String name) {
	this.name = name;
	this.displayName = name;
    }

    public String getName() {
	return name;
    }

    public String getDisplayName() {
	return displayName;
    }

    void setDisplayName(String displayName) {
	this.displayName = displayName;
    }

    public boolean isDefaultRank() {
	return defaultRank;
    }

    void setDefaultRank(boolean defaultRank) {
	this.defaultRank = defaultRank;
    }

    /**
     * Whether a rankup to it waits for the player to confirm.
     */
    public boolean isRankUpConfirmation() {
	return rankUpConfirmation;
    }

    void setRankUpConfirmation(boolean rankUpConfirmation) {
	this.rankUpConfirmation = rankUpConfirmation;
    }

    void setNextRanks(List<String> nextRanks) {
	this.nextRanks = nextRanks;
    }

    /**
     * The lists and maps are stored as passed, not copied; load hands in fresh collections for
     * each rank.
     */
    void setRequirements(double money, int exp, int votes, List<String> permissions, LinkedHashMap<String, Long> stats, LinkedHashMap<Material, Integer> items) {
	this.money = money;
	this.exp = exp;
	this.votes = votes;
	this.permissions = permissions;
	this.stats = stats;
	this.items = items;
    }

    void setCost(double moneyCost, int expCost, LinkedHashMap<Material, Integer> itemCost) {
	this.moneyCost = moneyCost;
	this.expCost = expCost;
	this.itemCost = itemCost;
    }

    void setCommands(List<String> commands, List<String> rankDownCommands) {
	this.commands = commands;
	this.rankDownCommands = rankDownCommands;
    }

    public double getMoney() {
	return money;
    }

    public int getExp() {
	return exp;
    }

    public int getVotes() {
	return votes;
    }

    public List<String> getPermissions() {
	return permissions;
    }

    public Map<String, Long> getStats() {
	return stats;
    }

    public Map<Material, Integer> getItems() {
	return items;
    }

    /**
     * The ranks that follow this one (names Ranks.yml doesn't know are left out).
     */
    public List<CMIRank> getNextRanks() {
	List<CMIRank> list = new ArrayList<CMIRank>();
	for (String one : nextRanks) {
	    // The lookup ignores case, so NextRanks entries need not match the key's case.
	    CMIRank rank = CMI.getInstance().getRankManager().getRank(one);
	    if (rank != null)
		list.add(rank);
	}
	return list;
    }

    /**
     * The following ranks whose requirements the user meets.
     */
    public List<CMIRank> getNextValidRankUps(CMIUser user) {
	List<CMIRank> list = new ArrayList<CMIRank>();
	for (CMIRank one : getNextRanks())
	    if (one.canRankup(user) == rankupFailType.None)
		list.add(one);
	return list;
    }

    /**
     * The ranks this one follows, which a user of this rank can go down to.
     */
    public List<CMIRank> getValidPreviousRanks(CMIUser user) {
	List<CMIRank> list = new ArrayList<CMIRank>();
	for (CMIRank one : CMI.getInstance().getRankManager().getRanks().values())
	    if (one.getNextRanks().contains(this))
		list.add(one);
	return list;
    }

    public String getValidPreviousRanksAsString() {
	StringBuilder sb = new StringBuilder();
	for (CMIRank one : getValidPreviousRanks(null))
	    sb.append(sb.length() == 0 ? "" : ", ").append(one.getDisplayName());
	return sb.toString();
    }

    /**
     * Whether one rank leads to the other through the ranks that follow.
     */
    public boolean isOnSamePathWith(CMIRank other) {
	// Both directions are tried, so a rank and any rank before or after it on its chain count as
	// the same path; two branches off one rank do not.
	return leadsTo(this, other, new ArrayList<CMIRank>()) || leadsTo(other, this, new ArrayList<CMIRank>());
    }

    private static boolean leadsTo(CMIRank from, CMIRank to, List<CMIRank> seen) {
	if (from == to)
	    return true;
	// The seen list stops the depth-first search from looping when NextRanks form a cycle.
	if (seen.contains(from))
	    return false;
	seen.add(from);
	for (CMIRank one : from.getNextRanks())
	    if (leadsTo(one, to, seen))
		return true;
	return false;
    }

    /**
     * The first requirement of this rank the user doesn't meet; None when he meets them all.
     */
    public rankupFailType canRankup(CMIUser user) {
	RankManager manager = CMI.getInstance().getRankManager();
	// A zero money, exp or vote value means there is no requirement. Checks run in the order of
	// rankupFailType, so a player short of both money and votes gets Money.
	if (money > 0 && user.getBalance() < money)
	    return rankupFailType.Money;
	if (exp > 0 && user.getExp() < exp)
	    return rankupFailType.Exp;
	if (votes > 0 && user.getVotifierVotes() < votes)
	    return rankupFailType.Votes;
	for (Map.Entry<String, Long> one : stats.entrySet())
	    if (manager.getStatValue(user, one.getKey()) < one.getValue())
		return rankupFailType.Stats;
	// An offline player fails any permission requirement, and countItems gives 0 for him, so item
	// requirements fail too.
	Player player = user.getPlayer(false);
	for (String one : permissions)
	    if (player == null || !player.hasPermission(one))
		return rankupFailType.Perm;
	for (Map.Entry<Material, Integer> one : items.entrySet())
	    if (RankManager.countItems(player, one.getKey()) < one.getValue())
		return rankupFailType.Items;
	return rankupFailType.None;
    }

    /**
     * Takes the rankup's cost and runs its commands, and tells the user he ranked up.
     */
    public void finalizeRankup(CMIUser user) {
	// Takes the cost and runs the commands, then sends the rankedUp message with the display name.
	finalizeRankup(user, true, true);
	CMI.getInstance().sendMessage(user, LC.info_Ranks_rankedUp, "[rankName]", displayName);
    }

    /**
     * With cost the rankup's money, experience and items are taken; with cmd its commands run
     * from the console.
     */
    public void finalizeRankup(CMIUser user, Boolean cmd, Boolean cost) {
	// The Boolean parameters are unboxed here, so passing null would throw.
	if (cost) {
	    if (moneyCost > 0)
		user.withdraw(moneyCost);
	    if (expCost > 0)
		user.takeExp(expCost);
	    Player player = user.getPlayer(false);
	    if (player != null)
		for (Map.Entry<Material, Integer> one : itemCost.entrySet())
		    player.getInventory().removeItem(new ItemStack(one.getKey(), one.getValue()));
	}
	if (cmd)
	    performCommands(user, commands);
	// Queues the user for a later save instead of writing at once.
	user.addForDelayedSave();
    }

    public void performCommandsOnRankDown(CMIUser user) {
	performCommands(user, rankDownCommands);
    }

    private void performCommands(CMIUser user, List<String> list) {
	CMI plugin = CMI.getInstance();
	for (String one : list)
	    plugin.performCommand(plugin.getServer().getConsoleSender(), one.replace("[playerName]", user.getName()).replace("[rankName]", name));
    }
}
