// Stand-in for the Bukkit API (org.bukkit.inventory.meta.EnchantmentStorageMeta): the enchantments an enchanted book stores.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {
    Map<Enchantment, Integer> getStoredEnchants();

    boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    boolean removeStoredEnchant(Enchantment ench);

    EnchantmentStorageMeta clone();
}
