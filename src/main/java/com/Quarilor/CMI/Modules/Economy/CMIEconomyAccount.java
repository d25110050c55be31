/*
 * Holds a user's money per world group as a map from group name to amount. The current group is
 * taken from the world the player is in, or is the default group when offline. Every balance
 * change marks the manager's balance top as stale, except loadDefaultBalance. The default group's
 * amount is loaded separately from the others, which are kept as text through getOtherGroupsText
 * and loadOtherGroupsText.
 */
package com.Quarilor.CMI.Modules.Economy;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * A user's balances, one per world group; a group the user has no balance in yet starts with
 * its starting amount.
 */
public class CMIEconomyAccount {

    private final CMIUser user;
    /**
     * A group with no entry reads as its starting amount, which is stored only once a balance is
     * set.
     */
    private final Map<String, Double> balances = new LinkedHashMap<>();

    public CMIEconomyAccount(CMIUser user) {
	this.user = user;
    }

    /**
     * The group of the world the player is in; the default group while offline.
     */
    public WorldGroup getCurrentWorldGroup() {
	EconomyManager econ = CMI.getInstance().getEconomyManager();
	Player player = user.getPlayer(false);
	return player == null ? econ.getDefaultGroup() : econ.getWorldGroup(player.getWorld().getName());
    }

    public double getBalance() {
	return getBalance(getCurrentWorldGroup());
    }

    public double getBalance(WorldGroup group) {
	Double balance = balances.get(group.getName());
	// With a starting amount of 100 and no entry for the group, the balance is 100.
	return balance == null ? group.getStartingAmount() : balance;
    }

    public void setBalance(double amount) {
	setBalance(getCurrentWorldGroup(), amount);
    }

    public void setBalance(WorldGroup group, double amount) {
	balances.put(group.getName(), amount);
	// Marks the balance top for rebuilding on its next read.
	CMI.getInstance().getEconomyManager().balanceChanged();
    }

    public boolean hasMoney(double amount) {
	// Uses >=, so a balance of exactly the amount is enough.
	return getBalance() >= amount;
    }

    public void deposit(double amount) {
	// Adds to the current group's balance; a negative amount lowers it.
	setBalance(getBalance() + amount);
    }

    /**
     * Takes the amount when the balance holds it; false, and nothing taken, when it doesn't.
     */
    public boolean withdraw(double amount) {
	if (!hasMoney(amount))
	    return false;
	// A balance of 50 with a withdrawal of 50 leaves 0 and returns true; a withdrawal of 60
	// returns false and leaves 50.
	setBalance(getBalance() - amount);
	return true;
    }

    /**
     * The balances of the groups other than the default one, as group=amount separated by ';'.
     */
    public String getOtherGroupsText() {
	StringBuilder sb = new StringBuilder();
	String def = CMI.getInstance().getEconomyManager().getDefaultGroup().getName();
	for (Map.Entry<String, Double> one : balances.entrySet()) {
	    if (one.getKey().equals(def))
		continue;
	    sb.append(sb.length() == 0 ? "" : ";").append(one.getKey()).append('=').append(one.getValue());
	}
	// Gives text like "nether=25.0;end=3.5", or null when only the default group has a balance.
	return sb.length() == 0 ? null : sb.toString();
    }

    public void loadOtherGroupsText(String text) {
	// Pieces without exactly one '=' are skipped, and each accepted piece overwrites that group's
	// current amount.
	for (String one : text.split(";")) {
	    String[] split = one.split("=");
	    if (split.length == 2)
		balances.put(split[0], Double.parseDouble(split[1]));
	}
    }

    /**
     * Loads the default group's balance without counting it as a change.
     */
    public void loadDefaultBalance(double amount) {
	balances.put(CMI.getInstance().getEconomyManager().getDefaultGroup().getName(), amount);
    }
}
