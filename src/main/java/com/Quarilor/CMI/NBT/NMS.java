package com.Quarilor.CMI.NBT;

import org.bukkit.inventory.ItemStack;
import java.io.File;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * What a version adapter (one class per server version in this package) does for the plugin.
 */
public interface NMS {

    boolean forceTeleport(Player player, Location location);

    void setMiscLocation(Player player, Location location);

    void setMiscLocation(File file, Location location);

    String getWorldName(File file);

    // ---- shared items ----

    ItemStack getItemInMainHand(Player player);
}
