/*
 * Tests scan, which searches chests near a player, and the shulker boxes inside them, for an item.
 * Chests are placed at y 60 at set offsets from Alex; the scan runs in the background, so the test
 * waits for its finish line before asking for results. It checks each match and its count, a
 * minimum quantity, and bad arguments.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.ShulkerBox;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.junit.jupiter.api.Test;

/**
 * scan through the chests around a player, and the shulker boxes in them.
 */
class scanTest {

    /**
     * Clears the player's messages, runs the line as typed by that player through the player's
     * server, and returns that same live list; callers that must keep a reply copy it.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    /**
     * Places a chest at y 60, offset by dx and dz from the given location, and fills its inventory
     * with the items.
     */
    private static Block chest(Location at, int dx, int dz, ItemStack... items) {
	Block block = at.getWorld().getBlockAt(at.getBlockX() + dx, 60, at.getBlockZ() + dz);
	block.setType(Material.CHEST);
	((Container) block.getState()).getInventory().addItem(items);
	return block;
    }

    @Test
    void scanFindsChestsHoldingTheItem() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    Location at = alex.getLocation();
	    // 40 diamonds, 2 blocks along +X.
	    Block near = chest(at, 2, 0, new ItemStack(Material.DIAMOND, 40));
	    ItemStack box = new ItemStack(Material.SHULKER_BOX);
	    BlockStateMeta meta = (BlockStateMeta) box.getItemMeta();
	    ShulkerBox state = (ShulkerBox) meta.getBlockState();
	    state.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
	    meta.setBlockState(state);
	    box.setItemMeta(meta);
	    // 5 loose diamonds plus a shulker box with 3 more, 40 blocks along +X; the scan counts the
	    // box on its own line.
	    Block far = chest(at, 40, 0, new ItemStack(Material.DIAMOND, 5), box);
	    // Dirt only, so this chest is never listed.
	    chest(at, -20, 0, new ItemStack(Material.DIRT, 64));

	    run(alex, "/cmi scan id diamond r 3");
	    TestServer.await(alex.getReceived(), s -> s.startsWith("Scanning stoppeds"));
	    // Copied because the next call to run clears the same list.
	    List<String> out = new ArrayList<>(run(alex, "/cmi scan info"));
	    assertEquals("Checking from 1/3 from total of 3", out.get(0));
	    // Results are listed in the order found, each with its count and block position.
	    assertEquals("1. chest 40 (X:" + near.getX() + " Y:60 Z:" + near.getZ() + ") (Edit)", out.get(1));
	    assertEquals("2. chest 5 (X:" + far.getX() + " Y:60 Z:" + far.getZ() + ") (Edit)", out.get(2));
	    assertEquals("3. Shulker box in chest 3 (X:" + far.getX() + " Y:60 Z:" + far.getZ() + ") (Edit)", out.get(3));

	    // At least 10: only the near chest.
	    run(alex, "/cmi scan id diamond q 10 r 3");
	    TestServer.await(alex.getReceived(), s -> s.startsWith("Scanning stoppeds"));
	    // With at least 10 required, the 40-diamond chest is the only match.
	    assertTrue(run(alex, "/cmi scan info").get(0).equals("Checking from 1/1 from total of 1"));

	    assertEquals("Use numbers!", run(alex, "/cmi scan r x").get(0));
	    assertEquals("Purge function is not enabled in the config", run(alex, "/cmi scan id diamond purge").get(0));
	}
    }
}
