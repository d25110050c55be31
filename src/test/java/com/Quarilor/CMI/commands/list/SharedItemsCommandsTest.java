/*
 * Tests held-item info, stack filling and the game-rule GUI against one server started once for
 * the whole class. Alex is an operator and Bob is a plain player. Because the server, the players
 * and their inventories are shared, each test sets the held item or GUI state it relies on instead
 * of assuming a clean start. run clears a player's messages, sends the command as that player and
 * returns the list that then holds the reply.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * iteminfo, more and gamerule (its GUI and a click on a rule) for an operator (Alex) and Bob.
 */
class SharedItemsCommandsTest {

    /**
     * Shared by every test, created in start and closed in stop, so these are only usable between
     * the two.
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

    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void iteminfoShowsTheHeldItem() {
	ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
	// A damage of 61 on a diamond sword, whose maximum durability is 1561, leaves 1500. That is
	// the value the Durability line shows.
	sword.setDurability((short) 61);
	bob.getInventory().setItemInMainHand(sword);
	List<String> out = run(alex, "/cmi iteminfo Bob");
	assertTrue(out.contains(" Id: 276"), out.toString());
	assertTrue(out.contains(" Real Name: Diamond Sword"), out.toString());
	assertTrue(out.contains(" Mojang Name: minecraft:diamond_sword"), out.toString());
	assertTrue(out.contains(" Durability: 1500/1561"), out.toString());
	// A spawn egg in hand adds an Entity Type line naming the mob.
	bob.getInventory().setItemInMainHand(new ItemStack(Material.CREEPER_SPAWN_EGG));
	assertTrue(run(alex, "/cmi iteminfo Bob").contains(" Entity Type: Creeper"));
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi iteminfo Nobody"));
    }

    @Test
    void moreFillsTheStackInHand() {
	// Emptying the hand first makes the refusal hold no matter what another test left there.
	alex.getInventory().setItemInMainHand(null);
	assertEquals(List.of("You need to hold an item in hand"), run(alex, "/cmi more"));
	alex.getInventory().setItemInMainHand(new ItemStack(Material.ENDER_PEARL, 3));
	run(alex, "/cmi more");
	// An operator has cmi.command.more.oversize: pearls (stack size 16) go to 64.
	assertEquals(64, alex.getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void gameruleClickFlipsARule() {
	// The GUI is titled after the world, and slot 0 carries the world's first game rule. Colour
	// codes are stripped by removing each § together with the character after it.
	run(alex, "/cmi gamerule");
	assertEquals("world", alex.getOpenInventory().getTitle());
	String rule = Bukkit.getWorlds().get(0).getGameRules()[0];
	String before = Bukkit.getWorlds().get(0).getGameRuleValue(rule);
	ItemStack button = alex.getOpenInventory().getItem(0);
	assertEquals(rule, button.getItemMeta().getDisplayName().replaceAll("\u00a7.", ""));
	// A left click on slot 0 flips the rule. The expected value is the negation of the old one
	// read as a boolean.
	ts.line("click Alex 0 left");
	assertEquals(String.valueOf(!Boolean.parseBoolean(before)), Bukkit.getWorlds().get(0).getGameRuleValue(rule));
	// The click is cancelled: the button did not go onto the cursor, and the GUI shows the new value.
	assertTrue(alex.getOpenInventory().getCursor() == null || alex.getOpenInventory().getCursor().getType() == Material.AIR);
	assertEquals("world", alex.getOpenInventory().getTitle());
	assertTrue(alex.getOpenInventory().getItem(0).getItemMeta().getLore().get(0).endsWith(String.valueOf(!Boolean.parseBoolean(before))));
	// Bob has no operator rights, so the GUI is refused.
	assertEquals(List.of("You don't have permission!"), run(bob, "/cmi gamerule"));
    }
}
