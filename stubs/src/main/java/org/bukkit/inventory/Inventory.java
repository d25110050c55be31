// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): numbered slots of item stacks (null is an empty slot).
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Fills partial stacks, then empty slots; returns what did not fit by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Takes the amounts away from similar stacks; returns what was not found by argument index. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    boolean containsAtLeast(ItemStack item, int amount);

    int firstEmpty();

    void remove(ItemStack item);

    void clear();

    List<HumanEntity> getViewers();

    InventoryType getType();

    InventoryHolder getHolder();
}
