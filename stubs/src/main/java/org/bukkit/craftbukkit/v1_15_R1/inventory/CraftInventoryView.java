// Stand-in for CraftBukkit's inventory view: a top inventory over the player's own, and what a plain click does to them.
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import java.util.Map;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class CraftInventoryView extends InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public CraftInventoryView(HumanEntity player, Inventory top) {
	this.player = player;
	this.top = top;
    }

    @Override
    public Inventory getTopInventory() {
	return top;
    }

    @Override
    public Inventory getBottomInventory() {
	return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
	return player;
    }

    @Override
    public InventoryType getType() {
	return top.getType();
    }

    @Override
    public String getTitle() {
	return top instanceof CraftInventory ? ((CraftInventory) top).getTitle() : top.getType().getDefaultTitle();
    }

    /**
     * The game's own handling of a click nobody cancelled: a left click picks the stack up onto the cursor, puts the cursor
     * down, tops the slot up or swaps; a right click picks half up or puts one down; a shift click moves the stack into
     * the other inventory. A click on an anvil's result takes it.
     */
    public void click(int rawSlot, ClickType click) {
	if (top instanceof CraftInventoryAnvil && rawSlot == 2) {
	    ((CraftInventoryAnvil) top).takeResult((org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer) player);
	    return;
	}
	ItemStack current = CraftInventory.empty(getItem(rawSlot)) ? null : getItem(rawSlot);
	ItemStack cursor = getCursor();
	boolean noCursor = CraftInventory.empty(cursor);
	if (click.isShiftClick()) {
	    if (current == null)
		return;
	    Inventory other = getInventory(rawSlot) == top ? getBottomInventory() : top;
	    // addItem fills the target from its first slot up. The game, moving a stack out of a
	    // chest, fills the player's inventory from its last slot backwards, starting at the
	    // rightmost hotbar slot.
	    Map<Integer, ItemStack> left = other.addItem(current);
	    setItem(rawSlot, left.get(0));
	} else if (click == ClickType.LEFT || click == ClickType.RIGHT) {
	    if (current == null && noCursor)
		return;
	    if (noCursor) {
		ItemStack picked = current.clone();
		picked.setAmount(click == ClickType.LEFT ? current.getAmount() : (current.getAmount() + 1) / 2);
		ItemStack rest = current.clone();
		rest.setAmount(current.getAmount() - picked.getAmount());
		setItem(rawSlot, rest);
		setCursor(picked);
	    } else if (current == null || current.isSimilar(cursor)) {
		int have = current == null ? 0 : current.getAmount();
		int put = Math.min(click == ClickType.LEFT ? cursor.getAmount() : 1, Math.min(cursor.getMaxStackSize(), 64) - have);
		if (put <= 0)
		    return;
		ItemStack placed = cursor.clone();
		placed.setAmount(have + put);
		ItemStack rest = cursor.clone();
		rest.setAmount(cursor.getAmount() - put);
		setItem(rawSlot, placed);
		setCursor(rest);
	    } else {
		ItemStack was = current.clone();
		setItem(rawSlot, cursor);
		setCursor(was);
	    }
	}
    }
}
