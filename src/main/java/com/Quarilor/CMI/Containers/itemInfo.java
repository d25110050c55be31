/*
 * Describes an item to look for and tests an item stack against it, by material and optionally by
 * damage value.
 */
package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;

import org.bukkit.inventory.ItemStack;

/**
 * An item kind looked for: a material and a data (damage) value, -1 for any.
 */
public class itemInfo {

    private final CMIMaterial mat;
    private final int data;

    public itemInfo(CMIMaterial mat, int data) {
	this.mat = mat;
	this.data = data;
    }

    public CMIMaterial getMat() {
	return mat;
    }

    public int getData() {
	return data;
    }

    public boolean isSimilar(ItemStack item) {
	// A null item never matches. With data 3 only durability 3 matches, while -1 accepts any
	// durability.
	return item != null && CMIMaterial.get(item) == mat && (data == -1 || item.getDurability() == data);
    }
}
