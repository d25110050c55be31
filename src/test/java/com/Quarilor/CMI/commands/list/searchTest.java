/*
 * Tests search, which looks through online players and the stored data of those who left for
 * matching items. Bob holds diamonds and a stick with lore, and Carl has diamonds in his ender
 * chest and then quits. The test waits for each background search to finish before reading the
 * list, and checks results by item id, by lore, and when nothing matches, along with bad and
 * disabled options.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/**
 * search through the online players and the data the server kept of those who left.
 */
class searchTest {

    /**
     * Clears the player's messages, sends the line as that player through his server, and returns
     * that same live list.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void searchFindsItemsOfOnlineAndOfflinePlayers() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    CraftPlayer carl = ts.join("Carl");
	    ts.line("op Alex");
	    ItemStack relic = new ItemStack(Material.STICK);
	    ItemMeta meta = relic.getItemMeta();
	    meta.setLore(List.of("\u00a75Uber lore"));
	    relic.setItemMeta(meta);
	    bob.getInventory().addItem(new ItemStack(Material.DIAMOND, 5), relic);
	    carl.getEnderChest().addItem(new ItemStack(Material.DIAMOND, 2));
	    // Carl's data is written as he leaves; the search reads it back.
	    ts.line("quit Carl");

	    run(alex, "/cmi search id diamond");
	    TestServer.await(alex.getReceived(), s -> s.startsWith("Totally found"));
	    // Three users were checked (Alex, Bob and the offline Carl), and two of them hold
	    // diamonds.
	    assertEquals(List.of("Searching ", "Totally found 2 from possible 3 checked users"), alex.getReceived());
	    // Each match names where it was found, inventory or ender chest, and how many.
	    assertEquals(List.of("1. Inv Bob (5)", "2. Ender Carl (2)"), run(alex, "/cmi search list"));

	    run(alex, "/cmi search lore uber_lore");
	    TestServer.await(alex.getReceived(), s -> s.startsWith("Totally found"));
	    // The query uber_lore matches the coloured lore line "Uber lore", so only the stick is
	    // found.
	    assertEquals(List.of("1. Inv Bob (1)"), run(alex, "/cmi search list"));

	    run(alex, "/cmi search id emerald");
	    TestServer.await(alex.getReceived(), s -> s.equals("Nothing found by your criteria"));
	    // Game mode 9 is not valid, so the search stops with the list of accepted values.
	    assertEquals(List.of("Searching ", "Use 0/1/2/3 or Survival/Creative/Adventure/Spectator or s/c/a/sp!"), run(alex, "/cmi search gm 9"));
	    assertEquals(List.of("Searching ", "Purge function is not enabled in the config"), run(alex, "/cmi search id diamond purge"));
	}
    }
}
