/*
 * Checks donate and uncondense on one fresh server with both players operators. Alex offers his
 * held diamonds to Bob, who must accept before the five diamonds move across. A block-to-ingot
 * recipe is then registered, so uncondense can turn iron blocks back into ingots; without any
 * block it reports nothing to convert. The count helper adds item amounts over the whole
 * inventory.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.junit.jupiter.api.Test;

/**
 * donate (an offer the other player accepts) and uncondense (blocks back into their items).
 */
class DonateUncondenseTest {

    /**
     * Adds up amounts over all slots, so stacks split across slots still count in full.
     */
    private static int count(CraftPlayer who, Material type) {
	int n = 0;
	for (ItemStack one : who.getInventory().getContents())
	    if (one != null && one.getType() == type)
		n += one.getAmount();
	return n;
    }

    @Test
    void donateAndUncondense() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("op Bob");
	    // Donate offers the item held in the main hand, here a stack of five diamonds.
	    alex.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND, 5));
	    ts.line("Alex: /cmi donate Nobody");
	    assertTrue(alex.getReceived().contains("Can't find player with this name!"), alex.getReceived().toString());
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi donate Bob");
	    assertTrue(alex.getReceived().contains("Sent donation to Bob. Waiting until player accepts it"), alex.getReceived().toString());
	    assertTrue(bob.getReceived().stream().anyMatch(l -> l.startsWith("Got Diamond")), bob.getReceived().toString());
	    // The offer is only carried out when Bob accepts, and then all five diamonds leave Alex.
	    ts.line("Bob: /cmi donate Alex accept");
	    assertEquals(5, count(bob, Material.DIAMOND));
	    assertEquals(0, count(alex, Material.DIAMOND));

	    // Both recipes are registered by hand, so uncondense finds that one iron block gives nine
	    // ingots.
	    Bukkit.addRecipe(new ShapelessRecipe(NamespacedKey.minecraft("iron_ingot"), new ItemStack(Material.IRON_INGOT, 9)).addIngredient(Material.IRON_BLOCK));
	    Bukkit.addRecipe(new ShapedRecipe(NamespacedKey.minecraft("iron_block"), new ItemStack(Material.IRON_BLOCK)).shape("III", "III", "III")
		.setIngredient('I', Material.IRON_INGOT));
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi uncondense");
	    assertTrue(alex.getReceived().contains("There is nothing in your inventory that can be uncondensed."), alex.getReceived().toString());
	    // Two blocks at nine ingots each give the 18 items in the message, and no blocks remain.
	    alex.getInventory().addItem(new ItemStack(Material.IRON_BLOCK, 2));
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi uncondense");
	    assertTrue(alex.getReceived().contains("Converted 2 blocks into 18 items"), alex.getReceived().toString());
	    assertEquals(18, count(alex, Material.IRON_INGOT));
	    assertEquals(0, count(alex, Material.IRON_BLOCK));
	}
    }
}
