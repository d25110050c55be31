// Stand-in for the Bukkit API (org.bukkit.inventory.meta.PotionMeta): a potion's custom effects.
package org.bukkit.inventory.meta;

public interface PotionMeta extends ItemMeta {
    PotionMeta clone();

    java.util.List<org.bukkit.potion.PotionEffect> getCustomEffects();

    boolean addCustomEffect(org.bukkit.potion.PotionEffect effect, boolean overwrite);
}
