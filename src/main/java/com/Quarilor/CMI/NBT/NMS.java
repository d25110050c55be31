package com.Quarilor.CMI.NBT;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * What a version adapter (one class per server version in this package) does for the plugin.
 */
public interface NMS {

    // ---- shared items ----

    ItemStack getItemInMainHand(Player player);
}
