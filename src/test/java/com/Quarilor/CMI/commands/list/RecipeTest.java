/*
 * Opens the recipe GUI as the operator Alex for an item with no recipe, then for an unknown item,
 * and reads the error replies. It then registers one shaped recipe and checks where its
 * ingredients and result land in the GUI, both when looking up the result and when looking up an
 * ingredient. Before the recipe is added, the server knows no recipe for the sword.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

/**
 * recipe: the server's recipes for an item shown in a GUI, page by page.
 */
class RecipeTest {

    @Test
    void recipeGuiShowsTheGridAndResult() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("Alex: /cmi recipe diamond_sword");
	    assertTrue(alex.getReceived().contains("Cant find any recipes for this item"), alex.getReceived().toString());
	    ts.line("Alex: /cmi recipe nosuchitem");
	    assertTrue(alex.getReceived().contains("Can't find item"), alex.getReceived().toString());

	    // The recipe is a single column of two diamonds above a stick.
	    Bukkit.addRecipe(new ShapedRecipe(NamespacedKey.minecraft("diamond_sword"), new ItemStack(Material.DIAMOND_SWORD)).shape("D", "D", "S")
		.setIngredient('D', Material.DIAMOND).setIngredient('S', Material.STICK));
	    ts.line("Alex: /cmi recipe diamond_sword");
	    assertEquals("Shaped", org.bukkit.ChatColor.stripColor(alex.getOpenInventory().getTitle()));
	    Inventory top = alex.getOpenInventory().getTopInventory();
	    // In a 9-wide GUI, slots 10, 19 and 28 are the first grid column in rows 1, 2 and 3,
	    // matching the D/D/S shape. Slot 24 holds the result.
	    assertEquals(Material.DIAMOND, top.getItem(10).getType());
	    assertEquals(Material.DIAMOND, top.getItem(19).getType());
	    assertEquals(Material.STICK, top.getItem(28).getType());
	    assertEquals(Material.DIAMOND_SWORD, top.getItem(24).getType());
	    // the recipe a stick goes into
	    ts.line("Alex: /cmi recipe stick");
	    assertEquals(Material.DIAMOND_SWORD, alex.getOpenInventory().getTopInventory().getItem(24).getType());
	}
    }
}
