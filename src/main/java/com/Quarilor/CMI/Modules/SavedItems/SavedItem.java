/*
 * Holds one saved item with the name it was saved under; the manager keys it by the lowercased
 * name and writes that name back unchanged.
 */
package com.Quarilor.CMI.Modules.SavedItems;

import org.bukkit.inventory.ItemStack;

/**
 * An item kept under a name in SavedItems.yml.
 */
public class SavedItem {

    private final String name;
    private final ItemStack item;

    public SavedItem(String name, ItemStack item) {
	this.name = name;
	this.item = item;
    }

    public String getName() {
	return name;
    }

    public ItemStack getItem() {
	return item;
    }
}
