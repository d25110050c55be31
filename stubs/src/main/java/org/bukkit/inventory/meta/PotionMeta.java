// Stand-in for the Bukkit API (org.bukkit.inventory.meta.PotionMeta): a potion's custom effects.
package org.bukkit.inventory.meta;

public interface PotionMeta extends ItemMeta {
    PotionMeta clone();
}
