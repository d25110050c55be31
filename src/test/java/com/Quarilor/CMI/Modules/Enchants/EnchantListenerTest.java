/*
 * Puts a sword with two enchantments in slot 3, disables Smite by command, then opens and closes
 * the ender chest so the close listener strips Smite and leaves Unbreaking. The last line turns
 * Smite back on.
 */
package com.Quarilor.CMI.Modules.Enchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * A disabled enchantment is taken off the items of a player who closes an inventory.
 */
class EnchantListenerTest {

    @Test
    void closingAnInventoryTakesDisabledEnchantsOff() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
	    sword.addUnsafeEnchantment(Enchantment.DAMAGE_UNDEAD, 2);
	    sword.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
	    alex.getInventory().setItem(3, sword);
	    // A first close, with nothing disabled, keeps both enchantments as a baseline.
	    alex.closeInventory();
	    assertEquals(2, alex.getInventory().getItem(3).getEnchantments().size());
	    // DAMAGE_UNDEAD is Bukkit's name for Smite, and DURABILITY is Unbreaking.
	    ts.line("Alex: /cmi disableenchant smite disable");
	    ts.line("Alex: /cmi ender");
	    alex.openInventory(alex.getEnderChest());
	    alex.closeInventory();
	    ItemStack after = alex.getInventory().getItem(3);
	    assertEquals(1, after.getEnchantments().size(), after.getEnchantments().toString());
	    assertTrue(after.getEnchantments().containsKey(Enchantment.DURABILITY));
	    ts.line("Alex: /cmi disableenchant smite enable");
	}
    }
}
