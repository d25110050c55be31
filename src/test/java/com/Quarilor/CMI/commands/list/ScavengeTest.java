/*
 * Runs the scavenge command end to end on a test server. An operator opens its GUI, puts items in
 * the input slot and clicks the button, and the test then counts what ended up in his inventory. A
 * shaped sword recipe is registered first because the expected ingredients come from it. The
 * private counter totals one material across the player's inventory.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.junit.jupiter.api.Test;

/**
 * scavenge: an item taken apart into its recipe's ingredients and its enchantments as books.
 */
class ScavengeTest {

    /**
     * Empty slots come back as null from getContents, hence the null check. Amounts are added, so
     * two stacks of one diamond each count as 2.
     */
    private static int count(CraftPlayer who, Material type) {
	int n = 0;
	for (ItemStack one : who.getInventory().getContents())
	    if (one != null && one.getType() == type)
		n += one.getAmount();
	return n;
    }

    @Test
    void swordGivesItsIngredientsAndEnchantment() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    // The shape D / D / S puts two diamonds above one stick, which is where the expected
	    // counts of 2 and 1 below come from.
	    Bukkit.addRecipe(new ShapedRecipe(NamespacedKey.minecraft("diamond_sword"), new ItemStack(Material.DIAMOND_SWORD)).shape("D", "D", "S")
		.setIngredient('D', Material.DIAMOND).setIngredient('S', Material.STICK));
	    // An unknown target name is refused before any GUI opens.
	    ts.line("Alex: /cmi scavenge Nobody");
	    assertTrue(alex.getReceived().contains("Can't find player with this name!"), alex.getReceived().toString());

	    ts.line("Alex: /cmi scavenge");
	    Inventory top = alex.getOpenInventory().getTopInventory();
	    // Earlier messages are dropped so the contains checks see only the replies to the clicks.
	    alex.getReceived().clear();
	    // Slot 22 is clicked as the scavenge button and slot 13 holds the input. With the input
	    // empty, the only result is a prompt for an item.
	    ts.line("click Alex 22");
	    assertTrue(alex.getReceived().contains("Insert item in a slot above"), alex.getReceived().toString());
	    // Stone has no registered recipe on this server, so it is refused.
	    top.setItem(13, new ItemStack(Material.STONE));
	    ts.line("click Alex 22");
	    assertTrue(alex.getReceived().contains("Can't scavenge"), alex.getReceived().toString());

	    ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
	    sword.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 3);
	    top.setItem(13, sword);
	    ts.line("click Alex 22");
	    // On success the input slot is emptied and the sword's recipe gives back 2 diamonds and 1
	    // stick.
	    assertNull(top.getItem(13));
	    assertEquals(2, count(alex, Material.DIAMOND));
	    assertEquals(1, count(alex, Material.STICK));
	    // Keeps the last enchanted book found. Its stored DAMAGE_ALL level must match the sword's
	    // 3.
	    ItemStack book = null;
	    for (ItemStack one : alex.getInventory().getContents())
		if (one != null && one.getType() == Material.ENCHANTED_BOOK)
		    book = one;
	    assertEquals(3, ((EnchantmentStorageMeta) book.getItemMeta()).getStoredEnchants().get(Enchantment.DAMAGE_ALL));
	    // The summary lists each returned ingredient as name-count, here diamond-2 then stick-1.
	    assertTrue(alex.getReceived().stream().anyMatch(l -> l.startsWith("You got diamond-2, stick-1")), alex.getReceived().toString());
	}
    }
}
