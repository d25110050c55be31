/*
 * Builds a shaped recipe through the customrecipe creator GUI by raw-slot clicks, then restarts
 * twice on one data folder. The second start must register the recipe again from file and allow it
 * to be edited and removed, and the third must find no recipe for the iron block. Helpers send
 * lines as a player, total a material's amount in the inventory, and read the open window's title
 * with colours stripped.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Modules.Recipes.CMIRecipe;
import com.Quarilor.CMI.Modules.Recipes.RecipeManager.CMIRecipeType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

/**
 * customrecipe: its creator GUI, the recipe kept in CustomRecipes.yml and added again on a start.
 */
class customrecipeTest {

    /**
     * Clears received messages first so only this command's replies come back.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    private static int count(CraftPlayer who, Material type) {
	int n = 0;
	// Sums amounts across all stacks, skipping empty slots.
	for (ItemStack one : who.getInventory().getContents())
	    if (one != null && one.getType() == type)
		n += one.getAmount();
	return n;
    }

    private static String title(CraftPlayer who) {
	return ChatColor.stripColor(who.getOpenInventory().getTitle());
    }

    @Test
    void customrecipeMakesAShapedRecipeThatIsKept() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    alex.getInventory().setItem(0, new ItemStack(Material.IRON_INGOT, 9));
	    alex.getInventory().setItem(1, new ItemStack(Material.IRON_BLOCK));
	    run(alex, "/cmi customrecipe shaped");
	    assertEquals("Add new recipe (Shaped)", title(alex));
	    // Hotbar slots 0 and 1 are raw slots 72 and 73 below the creator's 45 fields; one ingot
	    // goes into each grid field, the block into the result field, then Save.
	    ts.line("click Alex 72");
	    for (int slot : new int[] { 10, 11, 12, 19, 20, 21, 28, 29, 30 })
		ts.line("click Alex " + slot + " right");
	    ts.line("click Alex 73");
	    // Field 24 takes the held block as the result, and field 36 is Save.
	    ts.line("click Alex 24");
	    ts.line("click Alex 36");
	    assertEquals("Custom recipes (1/1)", title(alex));
	    CMIRecipe rec = CMI.getInstance().getRecipeManager().getById(1);
	    assertEquals(CMIRecipeType.Shaped, rec.getType());
	    assertEquals(9, rec.getIngridients().size());
	    // Saving registers the recipe with Bukkit at once, not only on the next start.
	    assertEquals(1, Bukkit.getRecipesFor(new ItemStack(Material.IRON_BLOCK)).size());
	    // What was put into the creator is handed back.
	    assertEquals(9, count(alex, Material.IRON_INGOT));
	    assertEquals(1, count(alex, Material.IRON_BLOCK));
	    // Recipes are addressed as r plus their id, and no r7 was ever made.
	    assertEquals(List.of("There is no custom recipe by this id"), run(alex, "/cmi customrecipe edit r7"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    // Found without any command, so this start registered the recipe again from the saved
	    // file.
	    ShapedRecipe back = (ShapedRecipe) Bukkit.getRecipesFor(new ItemStack(Material.IRON_BLOCK)).get(0);
	    assertEquals(new ItemStack(Material.IRON_INGOT), back.getIngredientMap().get('e'));
	    run(alex, "/cmi customrecipe edit r1");
	    assertEquals("Edit recipe (Shaped)", title(alex));
	    // Grid field 30 shows the ingredient loaded from file.
	    assertEquals(Material.IRON_INGOT, alex.getOpenInventory().getItem(30).getType());
	    // Update with the result taken out changes nothing: the recipe stays.
	    ts.line("click Alex 24");
	    ts.line("click Alex 36");
	    assertEquals(CMIRecipeType.Shaped, CMI.getInstance().getRecipeManager().getById(1).getType());
	    assertEquals(List.of("Recipe removed: 1. For FULL effect you will need server restart."), run(alex, "/cmi customrecipe remove r1"));
	    assertNull(CMI.getInstance().getRecipeManager().getById(1));
	}
	try (TestServer ts = new TestServer(dir)) {
	    // The removal held: the third start registers nothing for the iron block.
	    assertEquals(0, Bukkit.getRecipesFor(new ItemStack(Material.IRON_BLOCK)).size());
	}
    }
}
