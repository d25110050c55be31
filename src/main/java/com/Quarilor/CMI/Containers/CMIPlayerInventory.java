package com.Quarilor.CMI.Containers;

import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The inventory of an online player as the plugin's commands use it.
 */
public class CMIPlayerInventory {

    private final Player player;

    public CMIPlayerInventory(Player player) {
	this.player = player;
    }

    private PlayerInventory inv() {
	return player.getInventory();
    }

    /**
     * Fills matching stacks first, then empty slots; what doesn't fit is handed back by index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
	return inv().addItem(items);
    }
}
