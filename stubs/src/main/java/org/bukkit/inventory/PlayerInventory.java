// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): 36 storage slots (0-8 the hotbar), boots, leggings, chestplate, helmet (36-39) and the off hand (40).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack[] getArmorContents();

    void setArmorContents(ItemStack[] items);

    ItemStack[] getExtraContents();

    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);

    ItemStack getChestplate();

    void setChestplate(ItemStack chestplate);

    ItemStack getLeggings();

    void setLeggings(ItemStack leggings);

    ItemStack getBoots();

    void setBoots(ItemStack boots);

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    @Override
    HumanEntity getHolder();

    /** The API before the off hand: the item in the main hand. */
    default ItemStack getItemInHand() {
	return getItemInMainHand();
    }

    default void setItemInHand(ItemStack item) {
	setItemInMainHand(item);
    }
}
