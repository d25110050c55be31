// Stand-in for the Bukkit API (org.bukkit.inventory.meta.Repairable): the anvil repair cost.
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {
    int getRepairCost();

    void setRepairCost(int cost);
}
