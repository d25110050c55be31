/*
 * Tests warp creation, limits and use by name and through the GUI, plus jumping to the block in
 * sight. Alex sets a warp that needs a permission, and Bob is limited to one warp. A second server
 * on the same folder checks that the warp's settings were saved.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Modules.Warps.CmiWarp;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * setwarp, warp (by name and through its GUI) and jump on a stone floor; Alex is an operator,
 * Bob may use warp and setwarp with at most one warp of his own.
 */
class WarpJumpTest {

    /**
     * Sends the line through the player's own server, then returns that player's reply.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void warpsAreSetUsedThroughTheGuiAndKept() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    bob.addAttachment(CMI.getInstance(), "cmi.command.warp", true);
	    bob.addAttachment(CMI.getInstance(), "cmi.command.setwarp", true);
	    // max.1 caps Bob at one warp, so his second setwarp is refused.
	    bob.addAttachment(CMI.getInstance(), "cmi.command.setwarp.max.1", true);
	    World w = Bukkit.getWorlds().get(0);

	    alex.teleport(new Location(w, 20.5, 64, 30.5));
	    // true makes the warp require a permission, and 5 is its GUI slot counted from 1. It is
	    // stored as slot 4 and shown at index 4 of the GUI.
	    assertEquals(List.of("New warp (vip) set"), run(alex, "/cmi setwarp vip true 5"));
	    bob.teleport(new Location(w, 5.5, 64, 5.5));
	    assertEquals(List.of("New warp (bobs) set"), run(bob, "/cmi setwarp bobs"));
	    assertEquals(List.of("You have reached max allowed warp limit. (1)"), run(bob, "/cmi setwarp more"));
	    // Bob lacks the permission vip needs, and gets the same reply as for a warp that doesn't
	    // exist.
	    assertEquals(List.of("There is no warps by this name"), run(bob, "/cmi warp vip"));
	    assertEquals(List.of("There is no warps by this name"), run(alex, "/cmi warp nope"));

	    // Bob's warp was set at x 5.5, so Alex lands at block x 5.
	    assertEquals(List.of("Teleported to warp: bobs"), run(alex, "/cmi warp bobs"));
	    assertEquals(5, alex.getLocation().getBlockX());

	    run(alex, "/cmi warp");
	    assertEquals("Warps", org.bukkit.ChatColor.stripColor(alex.getOpenInventory().getTitle()));
	    assertEquals("§7vip", alex.getOpenInventory().getTopInventory().getItem(4).getItemMeta().getDisplayName());
	    // Clicking the vip button at slot 4 moves Alex to that warp, at z 30.
	    ts.line("click Alex 4");
	    assertEquals(30, alex.getLocation().getBlockZ());
	}
	try (TestServer ts = new TestServer(dir)) {
	    // After the restart the warp keeps its permission flag, slot and location.
	    CmiWarp vip = CMI.getInstance().getWarpManager().getWarp("vip");
	    assertTrue(vip.isReqPerm() && vip.getSlot() == 4 && vip.getLoc().getBlockX() == 20, vip.getLoc().toString());
	}
    }

    @Test
    void jumpLandsOnTheBlockInSight() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    World w = Bukkit.getWorlds().get(0);
	    alex.teleport(new Location(w, 0.5, 64, 0.5, 0, 0));
	    // Looking south on a level view over open ground finds no block within 100.
	    assertEquals(List.of("No block in sight or it's too far (max 100 blocks)"), run(alex, "/cmi jump"));

	    // Stone from y 64 to 66 at z 12 crosses Alex's line of sight, and the jump sets him on top
	    // of it at y 67.
	    for (int y = 64; y <= 66; y++)
		w.getBlockAt(0, y, 12).setType(Material.STONE);
	    run(alex, "/cmi jump");
	    Location l = alex.getLocation();
	    assertEquals(List.of(0, 67, 12), List.of(l.getBlockX(), l.getBlockY(), l.getBlockZ()));
	}
    }
}
