/*
 * Pairs one item stack with its worth entry, which the caller sets afterwards; prices come from
 * that entry and from WorthManager's enchantment prices.
 */
package com.Quarilor.CMI.Modules.Worth;

import com.Quarilor.CMI.CMI;

import org.bukkit.inventory.ItemStack;

/**
 * One stack being priced: its worth entry plus what its enchantments add.
 */
public class WorthItemCheck {

    private final ItemStack item;
    private WorthItem worth;

    public WorthItemCheck(ItemStack item) {
	this.item = item;
    }

    public ItemStack getItem() {
	return item;
    }

    public void setWorth(WorthItem worth) {
	this.worth = worth;
    }

    /**
     * Price of one item: the entry's sell price, with its enchantments' price when asked.
     */
    public double getSellPrice(boolean withEnchants) {
	// No entry counts as 0. A sell price of 2 with enchantments worth 1.5 gives 3.5 with them and
	// 2 without; the stack's amount is not applied.
	double price = worth == null ? 0D : worth.getSellPrice();
	return withEnchants ? price + getEnchantSellPrice() : price;
    }

    public double getEnchantSellPrice() {
	return CMI.getInstance().getWorthManager().getEnchantWorth(item);
    }
}
