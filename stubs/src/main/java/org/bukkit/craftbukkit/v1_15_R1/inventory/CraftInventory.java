// Stand-in for CraftBukkit's inventory: an array of slots; getItem hands out the stack kept in the slot, setItem keeps a copy.
package org.bukkit.craftbukkit.v1_15_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryType type;
    private final InventoryHolder holder;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public CraftInventory(InventoryHolder holder, InventoryType type, int size, String title) {
	if (type == InventoryType.CHEST && (size < 9 || size > 54 || size % 9 != 0))
	    throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 between 9 and 54, got " + size);
	this.items = new ItemStack[size];
	this.type = type;
	this.holder = holder;
	this.title = title == null ? type.getDefaultTitle() : title;
    }

    public String getTitle() {
	return title;
    }

    static boolean empty(ItemStack item) {
	return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    @Override
    public int getSize() {
	return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
	// Gives the slot's own stack object, so changes to it land in the slot. CraftBukkit does the
	// same through a mirror of the server's stack, but it makes a new mirror on every call, so two
	// calls there never give the same object.
	return empty(items[index]) ? null : items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
	items[index] = empty(item) ? null : item.clone();
    }

    /** The slots addItem, removeItem, firstEmpty and containsAtLeast look at. */
    protected int storageSize() {
	return items.length;
    }

    private int firstPartial(ItemStack item) {
	for (int i = 0; i < storageSize(); i++)
	    if (!empty(items[i]) && items[i].getAmount() < Math.min(items[i].getMaxStackSize(), 64) && items[i].isSimilar(item))
		return i;
	return -1;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
	HashMap<Integer, ItemStack> leftover = new HashMap<>();
	for (int i = 0; i < add.length; i++) {
	    ItemStack item = add[i].clone();
	    int max = Math.min(item.getMaxStackSize(), 64);
	    while (item.getAmount() > 0) {
		int slot = firstPartial(item);
		if (slot >= 0) {
		    int put = Math.min(max - items[slot].getAmount(), item.getAmount());
		    items[slot].setAmount(items[slot].getAmount() + put);
		    item.setAmount(item.getAmount() - put);
		    continue;
		}
		slot = firstEmpty();
		if (slot < 0) {
		    leftover.put(i, item);
		    break;
		}
		ItemStack placed = item.clone();
		placed.setAmount(Math.min(max, item.getAmount()));
		items[slot] = placed;
		item.setAmount(item.getAmount() - placed.getAmount());
	    }
	}
	return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
	HashMap<Integer, ItemStack> leftover = new HashMap<>();
	for (int i = 0; i < remove.length; i++) {
	    int toDelete = remove[i].getAmount();
	    for (int slot = 0; slot < storageSize() && toDelete > 0; slot++) {
		if (empty(items[slot]) || !items[slot].isSimilar(remove[i]))
		    continue;
		int take = Math.min(toDelete, items[slot].getAmount());
		items[slot].setAmount(items[slot].getAmount() - take);
		if (items[slot].getAmount() <= 0)
		    items[slot] = null;
		toDelete -= take;
	    }
	    if (toDelete > 0) {
		ItemStack left = remove[i].clone();
		left.setAmount(toDelete);
		leftover.put(i, left);
	    }
	}
	return leftover;
    }

    @Override
    public ItemStack[] getContents() {
	ItemStack[] out = new ItemStack[items.length];
	for (int i = 0; i < items.length; i++)
	    out[i] = getItem(i);
	return out;
    }

    @Override
    public void setContents(ItemStack[] contents) {
	if (contents.length > items.length)
	    throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
	for (int i = 0; i < items.length; i++)
	    setItem(i, i < contents.length ? contents[i] : null);
    }

    public ItemStack[] getStorageContents() {
	return Arrays.copyOf(getContents(), storageSize());
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
	if (item == null)
	    return false;
	if (amount <= 0)
	    return true;
	for (ItemStack i : getStorageContents())
	    if (i != null && i.isSimilar(item) && (amount -= i.getAmount()) <= 0)
		return true;
	return false;
    }

    @Override
    public int firstEmpty() {
	for (int i = 0; i < storageSize(); i++)
	    if (empty(items[i]))
		return i;
	return -1;
    }

    @Override
    public void remove(ItemStack item) {
	for (int i = 0; i < storageSize(); i++)
	    if (!empty(items[i]) && items[i].equals(item))
		items[i] = null;
    }

    @Override
    public void clear() {
	Arrays.fill(items, null);
    }

    @Override
    public List<HumanEntity> getViewers() {
	return viewers;
    }

    @Override
    public InventoryType getType() {
	return type;
    }

    @Override
    public InventoryHolder getHolder() {
	return holder;
    }
}
