/*
 * Saves a named, enchanted item as the operator Alex, then restarts on the same directory. It then
 * gives the item to Bob by command, takes a copy from the list GUI and removes it. The name's
 * [playerName] is filled in for the player who receives the item. The final check reads
 * SavedItems.yml after both servers have closed.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/**
 * saveditems: an item saved by name, kept over a restart, got by command and from the list GUI,
 * and removed.
 */
class SavedItemsTest {

    /**
     * Adds up the stack sizes of every slot holding that type, skipping empty slots.
     */
    private static int count(CraftPlayer who, Material type) {
	int n = 0;
	for (ItemStack one : who.getInventory().getContents())
	    if (one != null && one.getType() == type)
		n += one.getAmount();
	return n;
    }

    @Test
    void savedGotListedAndRemoved() throws Exception {
	File dir = Files.createTempDirectory("cmi-saved").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    ItemStack sword = new ItemStack(Material.IRON_SWORD);
	    ItemMeta meta = sword.getItemMeta();
	    // The name holds [playerName], which is filled in with whoever gets the item.
	    meta.setDisplayName("Blade of [playerName]");
	    sword.setItemMeta(meta);
	    sword.addUnsafeEnchantment(Enchantment.DURABILITY, 3);
	    alex.getInventory().setItemInMainHand(sword);
	    ts.line("Alex: /cmi saveditems save blade");
	    assertTrue(alex.getReceived().contains("Saved blade item"), alex.getReceived().toString());
	    alex.getReceived().clear();
	    // Saving under a name already used is refused.
	    ts.line("Alex: /cmi saveditems save blade");
	    assertTrue(alex.getReceived().contains("This name is already taken"), alex.getReceived().toString());
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // The -t option sends the item to Bob, and the name gets his name.
	    ts.line("Alex: /cmi saveditems get blade -t:Bob");
	    ItemStack got = null;
	    for (ItemStack one : bob.getInventory().getContents())
		if (one != null && one.getType() == Material.IRON_SWORD)
		    got = one;
	    assertEquals("Blade of Bob", got.getItemMeta().getDisplayName());
	    assertEquals(3, got.getEnchantments().get(Enchantment.DURABILITY));
	    ts.line("Alex: /cmi saveditems get nothing");
	    assertTrue(alex.getReceived().contains("Nothing found by this name"), alex.getReceived().toString());

	    ts.line("Alex: /cmi saveditems list");
	    assertEquals(Material.IRON_SWORD, alex.getOpenInventory().getTopInventory().getItem(0).getType());
	    // Clicking the first slot of the list gives Alex a copy.
	    ts.line("click Alex 0");
	    assertEquals(2, count(alex, Material.IRON_SWORD), "the blade kept in his inventory over the restart and the one taken");

	    ts.line("Alex: /cmi saveditems remove blade");
	    assertTrue(alex.getReceived().contains("Removed blade item"), alex.getReceived().toString());
	}
	// Read after the server has closed, the file no longer holds the removed name.
	assertTrue(!Files.readString(new File(dir, "plugins/CMI/SavedItems.yml").toPath()).contains("blade"));
    }
}
