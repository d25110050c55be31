/*
 * Runs a mirroring session through the test server's text commands. The mirror command opens a GUI
 * whose clicks pick the axis, and interact and break lines place and remove blocks, with each copy
 * appearing at the reflected x. Stone in Alex's hand pays for both the block and its image.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * mirror: Alex (an operator in survival) picks the Z axis and his place as the center; blocks he
 * places and breaks come and go on the other side, paid from his inventory.
 */
class MirrorTest {

    /**
     * Sends the line through the player's own server handle and returns the live received list
     * after clearing it.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void placedAndBrokenBlocksAreMirrored() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    World w = Bukkit.getWorlds().get(0);
	    // Standing at x 0.5 puts the center in block column x 0, so a block at x 3 is mirrored to
	    // x -3.
	    alex.teleport(new Location(w, 0.5, 64, 0.5));
	    alex.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 2));
	    assertEquals(List.of("Mirroring started"), run(alex, "/cmi mirror"));
	    ts.line("click Alex 1");
	    ts.line("click Alex 8");
	    // Slot 1 of the GUI now names the Z axis in green.
	    assertEquals("§2ZAxis", alex.getOpenInventory().getTopInventory().getItem(1).getItemMeta().getDisplayName());

	    // He places one on the ground; the other pays for its image.
	    ts.line("interact Alex right 3 63 2");
	    // Right-clicking the top of the block at y 63 places stone at y 64.
	    assertEquals(Material.STONE, w.getBlockAt(3, 64, 2).getType());
	    assertEquals(Material.STONE, w.getBlockAt(-3, 64, 2).getType());
	    // Two stones were spent, one for each block, so none is left.
	    assertEquals(false, alex.getInventory().containsAtLeast(new ItemStack(Material.STONE), 1));
	    ts.line("break Alex 3 64 2");
	    // Breaking the original block removes its image as well.
	    assertEquals(Material.AIR, w.getBlockAt(-3, 64, 2).getType());

	    alex.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 1));
	    alex.getReceived().clear();
	    ts.line("interact Alex right 5 63 2");
	    // With a single stone the image cannot be paid for.
	    assertEquals(List.of("Not enough blocks"), alex.getReceived());
	    assertEquals(List.of("Mirroring stopped"), run(alex, "/cmi mirror stop"));
	    alex.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 1));
	    ts.line("interact Alex right 6 63 2");
	    assertEquals(Material.STONE, w.getBlockAt(6, 64, 2).getType());
	    // After stop, a placed block gets no image.
	    assertEquals(Material.AIR, w.getBlockAt(-6, 64, 2).getType());
	}
    }
}
