package com.Quarilor.CMI;

import java.lang.reflect.Field;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Reaches into the running server where the Bukkit API has no method for it.
 */
public class Reflections {

    // ---- items ----

    /**
     * Takes the enchantment out of the server's registry (Enchantment's byKey and byName maps)
     * when disable is set, so it is no longer among Enchantment.values() and can't be found by
     * key or name; puts it back otherwise.
     */
    @SuppressWarnings("unchecked")
    public void manageEnchantment(Enchantment ench, boolean disable) {
	if (ench == null)
	    return;
	try {
	    Field byKey = Enchantment.class.getDeclaredField("byKey");
	    byKey.setAccessible(true);
	    Field byName = Enchantment.class.getDeclaredField("byName");
	    byName.setAccessible(true);
	    Map<NamespacedKey, Enchantment> keys = (Map<NamespacedKey, Enchantment>) byKey.get(null);
	    Map<String, Enchantment> names = (Map<String, Enchantment>) byName.get(null);
	    if (disable) {
		keys.remove(ench.getKey());
		names.remove(ench.getName());
	    } else {
		keys.put(ench.getKey(), ench);
		names.put(ench.getName(), ench);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public ItemStack getItemInOffHand(Player player) {
	return player.getInventory().getItemInOffHand();
    }
}
