/*
 * Checks hat, unbreakable, repair, dye, book and openbook against one server shared by every test
 * in the class. The server and both players are made once before all tests and closed after them,
 * so items and state left by one test are seen by the next. Each test therefore puts what it needs
 * in the hand first, and the order the tests run in must not matter.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * hat, unbreakable, dye, repair, book and openbook for an operator (Alex) and Bob.
 */
class ItemToolsCommandsTest {

    /**
     * Shared by all tests; set in start and closed in stop.
     */
    static TestServer ts;
    static CraftPlayer alex;
    static CraftPlayer bob;

    @BeforeAll
    static void start() throws Exception {
	ts = new TestServer();
	alex = ts.join("Alex");
	bob = ts.join("Bob");
	ts.line("op Alex");
    }

    @AfterAll
    static void stop() {
	ts.close();
    }

    /**
     * Clears the player's lines so only this command's replies come back.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void hatPutsTheHeldItemOnTheHead() throws Exception {
	alex.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_BLOCK));
	run(alex, "/cmi hat");
	assertEquals(Material.DIAMOND_BLOCK, alex.getInventory().getHelmet().getType());
	// The confirmation goes to the action bar, not chat, so it is awaited there.
	TestServer.awaitBar(alex, b -> b.contains("You have successfully changed hat!"));
	assertTrue(run(alex, "/cmi hat Nobody").contains("Can't find player with this name!"), alex.getReceived().toString());
    }

    @Test
    void unbreakableAndRepair() {
	ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
	// A damage of 100 gives repair something to undo, back to 0.
	sword.setDurability((short) 100);
	alex.getInventory().setItemInMainHand(sword);
	assertTrue(run(alex, "/cmi repair hand").contains("You have repaired 1 items for Alex (Online)."), alex.getReceived().toString());
	assertEquals(0, alex.getInventory().getItemInMainHand().getDurability());
	run(alex, "/cmi unbreakable");
	assertTrue(alex.getInventory().getItemInMainHand().getItemMeta().isUnbreakable());
	// Bob's hand is emptied so unbreakable has no item to change.
	bob.getInventory().setItemInMainHand(null);
	assertTrue(run(alex, "/cmi unbreakable Bob").contains("Not holding any item in hand."), alex.getReceived().toString());
    }

    @Test
    void dyeColoursLeatherAndAnimates() throws Exception {
	alex.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
	assertTrue(run(alex, "/cmi dye red").contains("You need to hold a leather item in hand"), alex.getReceived().toString());
	alex.getInventory().setItemInMainHand(new ItemStack(Material.LEATHER_HELMET));
	// Each channel is written as two hex digits: 10 is 0A, 20 is 14 and 30 is 1E.
	assertTrue(run(alex, "/cmi dye 10,20,30").contains("Current color - 10,20,30 Hex:#0A141E"), alex.getReceived().toString());
	run(alex, "/cmi dye red");
	// The name red gives the chat colour red, 0xFF5555, not pure red.
	assertEquals(Color.fromRGB(0xFF5555), ((LeatherArmorMeta) alex.getInventory().getItemInMainHand().getItemMeta()).getColor());
	assertTrue(run(alex, "/cmi dye health").contains("Enabled custom color mode: Health"), alex.getReceived().toString());
	// The mode recolours the worn helmet over time, so the item is moved to the head and then
	// polled.
	alex.getInventory().setHelmet(alex.getInventory().getItemInMainHand());
	// full health: green
	for (int i = 0; i < 40; i++) {
	    // Polls up to 40 times at 50 ms, about two seconds, and returns once the colour is full
	    // green with no red.
	    Color c = ((LeatherArmorMeta) alex.getInventory().getHelmet().getItemMeta()).getColor();
	    if (c.getGreen() == 255 && c.getRed() == 0)
		return;
	    Thread.sleep(50);
	}
	throw new AssertionError("helmet not recoloured: " + alex.getInventory().getHelmet().getItemMeta());
    }

    @Test
    void bookEditsAndOpenbookShowsACustomText() {
	alex.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
	assertTrue(run(alex, "/cmi book Title Laws").contains("Item is not written book."), alex.getReceived().toString());
	alex.getInventory().setItemInMainHand(new ItemStack(Material.WRITTEN_BOOK));
	assertTrue(run(alex, "/cmi book Title Laws").contains("Title changed to: Laws"), alex.getReceived().toString());
	assertEquals("Laws", ((BookMeta) alex.getInventory().getItemInMainHand().getItemMeta()).getTitle());
	// Opens the custom text rules as a book for Bob, with his name filled into the first line.
	run(alex, "/cmi openbook rules Bob");
	assertEquals("Server rules, Bob:", bob.getOpenedBook().get(0).split("\n")[0]);
	// the markup becomes a part with its hover and click, as ctext shows it in chat
	assertEquals("2. No griefing\n[Read more]", bob.getOpenedBook().get(1));
	assertTrue(bob.getOpenedBookPages().get(1).contains("\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"Opens the web page\"},"
	    + "\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/cmi ctext rules\"}"), bob.getOpenedBookPages().toString());
	// An unknown custom text name opens nothing.
	assertTrue(run(alex, "/cmi openbook nosuch").contains("Can't find custom text by this name"), alex.getReceived().toString());
	assertTrue(CMI.getInstance().getCTextManager().getCText("rules") != null);
    }
}
