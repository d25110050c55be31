// Stand-in for CraftBukkit's player inventory: 41 slots, the held hotbar slot.
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import java.util.Arrays;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private int heldItemSlot = 0;

    public CraftInventoryPlayer(HumanEntity holder) {
	super(holder, InventoryType.PLAYER, 41, null);
    }

    @Override
    protected int storageSize() {
	return 36;
    }

    @Override
    public HumanEntity getHolder() {
	return (HumanEntity) super.getHolder();
    }

    @Override
    public ItemStack[] getArmorContents() {
	return Arrays.copyOfRange(getContents(), 36, 40);
    }

    @Override
    public void setArmorContents(ItemStack[] armor) {
	if (armor.length > 4)
	    throw new IllegalArgumentException("Invalid armor size; expected 4 or less");
	for (int i = 0; i < 4; i++)
	    setItem(36 + i, i < armor.length ? armor[i] : null);
    }

    @Override
    public ItemStack[] getExtraContents() {
	return new ItemStack[] { getItem(40) };
    }

    @Override
    public ItemStack getHelmet() {
	return getItem(39);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
	setItem(39, helmet);
    }

    @Override
    public ItemStack getChestplate() {
	return getItem(38);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
	setItem(38, chestplate);
    }

    @Override
    public ItemStack getLeggings() {
	return getItem(37);
    }

    @Override
    public void setLeggings(ItemStack leggings) {
	setItem(37, leggings);
    }

    @Override
    public ItemStack getBoots() {
	return getItem(36);
    }

    @Override
    public void setBoots(ItemStack boots) {
	setItem(36, boots);
    }

    @Override
    public ItemStack getItemInMainHand() {
	ItemStack item = getItem(heldItemSlot);
	// As on the real server, an empty hand holds air rather than nothing.
	return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
	setItem(heldItemSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
	ItemStack item = getItem(40);
	return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
	setItem(40, item);
    }

    @Override
    public int getHeldItemSlot() {
	return heldItemSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
	if (slot < 0 || slot > 8)
	    throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
	// Only the field changes here; CraftBukkit also sends the new held slot to the player's
	// client.
	heldItemSlot = slot;
    }
}
