// Stand-in for the Bukkit API (org.bukkit.entity.Item): a dropped item (its ItemStack comes with the item stand-ins).
package org.bukkit.entity;

public interface Item extends Entity {
    int getPickupDelay();

    void setPickupDelay(int delay);

    org.bukkit.inventory.ItemStack getItemStack();

    void setItemStack(org.bukkit.inventory.ItemStack stack);
}
