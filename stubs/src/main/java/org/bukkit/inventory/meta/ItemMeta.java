// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): an item's name, lore and enchantments.
package org.bukkit.inventory.meta;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment ench);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);

    Collection<AttributeModifier> getAttributeModifiers(Attribute attribute);

    ItemMeta clone();
}
