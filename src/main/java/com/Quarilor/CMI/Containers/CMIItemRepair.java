/*
 * Keeps the repair price settings in static fields and prices a list of stacks from them.
 * setSettings must run before getRepairCost for configured values to apply; until then the
 * defaults hold.
 */
package com.Quarilor.CMI.Containers;

import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * What the repair command charges: a price for each point of damage on the items (settings
 * Repair.CostsMoney and Repair.CostPerDurability in config.yml).
 */
public class CMIItemRepair {

    private static boolean repairCostsMoney = false;
    private static double costPerDurability = 0.1D;

    public static void setSettings(boolean costsMoney, double perDurability) {
	repairCostsMoney = costsMoney;
	// A negative price is clamped to 0, so a repair never pays money back.
	costPerDurability = Math.max(0D, perDurability);
    }

    public static boolean isRepairCostsMoney() {
	return repairCostsMoney;
    }

    /**
     * The price of repairing the items: their damage points (times their amounts) at the price of
     * one point.
     */
    public static double getRepairCost(List<ItemStack> items) {
	double cost = 0D;
	// Null stacks are skipped, as are types with no durability (max 0). For example, damage 10 on
	// 2 items at 0.1 per point adds 2.0.
	for (ItemStack one : items)
	    if (one != null && one.getType().getMaxDurability() > 0)
		cost += one.getDurability() * one.getAmount() * costPerDurability;
	// Rounds to whole cents. For example, 0.125 becomes 0.13.
	return Math.round(cost * 100D) / 100D;
    }
}
