/*
 * Works out anvil level costs from item meta alone and turns taking a renamed anvil result into a
 * cancellable CMIAnvilItemRenameEvent. getRepairCost adds the prior work of both inputs, one level
 * for a changed name and each enchantment level the result gains. The listener compares the
 * display names of the left input and the result through the same getName helper.
 */
package com.Quarilor.CMI.Modules.Anvil;

import com.Quarilor.CMI.events.CMIAnvilItemRenameEvent;

import java.util.Map.Entry;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Repairable;

/**
 * Anvil costs, and the rename event fired when a player takes a renamed item out of an anvil.
 */
public class AnvilManager implements Listener {

    /**
     * The levels the anvil asks: the prior work of both inputs, one for a new name and the levels of
     * the enchantments the result gains over the left item. The result may be null (not known).
     */
    public int getRepairCost(ItemStack left, ItemStack right, ItemStack result) {
	// No left item means no cost.
	if (left == null || left.getType() == Material.AIR)
	    return 0;
	int cost = priorWork(left) + priorWork(right);
	// Without a known result only prior work counts.
	if (result == null || result.getType() == Material.AIR)
	    return cost;
	if (!getName(left).equals(getName(result)))
	    cost++;
	// Each enchantment adds only the levels it gains, never a negative amount: prior work 2 and 1,
	// a new name and Sharpness 1 to 3 give 2 + 1 + 1 + 2 = 6.
	for (Entry<Enchantment, Integer> one : result.getEnchantments().entrySet())
	    cost += Math.max(0, one.getValue() - left.getEnchantments().getOrDefault(one.getKey(), 0));
	return cost;
    }

    private static int priorWork(ItemStack item) {
	// 0 for a null item, one without meta, or meta that can't hold prior work.
	if (item == null || !item.hasItemMeta() || !(item.getItemMeta() instanceof Repairable))
	    return 0;
	return ((Repairable) item.getItemMeta()).getRepairCost();
    }

    private static String getName(ItemStack item) {
	// An unnamed item counts as "", so adding or removing a name both count as renaming.
	return item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : "";
    }

    /**
     * Taking an anvil's result under another name than the left item's fires CMIAnvilItemRenameEvent;
     * cancelling it leaves the result in the anvil.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onTakeResult(InventoryClickEvent event) {
	// Raw slot 2 is the anvil's result slot; only clicks by players are handled.
	if (!(event.getInventory() instanceof AnvilInventory) || event.getRawSlot() != 2 || !(event.getWhoClicked() instanceof Player))
	    return;
	ItemStack result = event.getCurrentItem();
	ItemStack left = event.getInventory().getItem(0);
	if (result == null || result.getType() == Material.AIR || left == null || getName(left).equals(getName(result)))
	    return;
	// The event gets a copy of the result, not the item being taken.
	CMIAnvilItemRenameEvent rename = new CMIAnvilItemRenameEvent((Player) event.getWhoClicked(), result.clone());
	Bukkit.getPluginManager().callEvent(rename);
	if (rename.isCancelled())
	    event.setCancelled(true);
    }
}
