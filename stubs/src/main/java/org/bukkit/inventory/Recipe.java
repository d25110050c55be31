// Stand-in for the Bukkit API (org.bukkit.inventory.Recipe).
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
