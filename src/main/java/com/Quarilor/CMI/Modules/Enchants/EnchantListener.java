/*
 * When a player closes an inventory and at least one enchantment is disabled, removes every
 * disabled enchantment from each item in that player's inventory and writes changed stacks back to
 * their slots. The client is refreshed only once, at the end, and only if at least one slot was
 * replaced.
 */
package com.Quarilor.CMI.Modules.Enchants;

import com.Quarilor.CMI.CMI;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class EnchantListener implements Listener {
    private CMI plugin;

    public EnchantListener(CMI plugin) {
	this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void InventoryCloseEvent(InventoryCloseEvent event) {
	if (plugin.getEnchantManager().getDisabled().isEmpty())
	    return;
	Player p = (Player) event.getPlayer();

	ItemStack[] items = p.getInventory().getContents();

	boolean update = false;
	for (int i = 0; i < items.length; i++) {
	    ItemStack item = items[i];
	    if (item == null)
		continue;

	    // Items whose enchantment lookup throws are skipped, not treated as fatal.
	    try {
		if (item.getEnchantments() == null)
		    continue;
	    } catch (Exception e) {
		continue;
	    }

	    if (item.getEnchantments().isEmpty())
		continue;

	    for (Map.Entry<String, Enchantment> ench : plugin.getEnchantManager().getDisabled().entrySet()) {
		// A non-null result is taken as a changed stack for slot i; null leaves the slot as it is.
		ItemStack cleaned = plugin.getNMS().removeEnchantNbt(item, ench.getValue());

		if (cleaned != null) {
		    p.getInventory().setItem(i, cleaned);
		    // Later disabled enchantments are removed from this cleaned stack, so earlier removals
		    // are kept.
		    item = cleaned;
		    update = true;
		}
	    }
	}
	if (update)
	    p.updateInventory();

    }
}
