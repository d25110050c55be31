/*
 * Builds a portal as the operator Alex from a selection made with the wooden hoe, then changes its
 * settings and adds a command. It checks what was saved by loading a second server on the same
 * directory, then removes the portal and checks that portals.yml no longer names it. run clears
 * the sender's messages before sending, so each returned list holds only that command's replies.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.Portals.CMIPortal;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * portals: Alex (an operator) selects an area with the wooden hoe, makes a portal of it, edits it
 * and finds it again after a restart, then removes it.
 */
class PortalsTest {

    /**
     * Sends the line through the player's own server instead of a TestServer reference, after
     * clearing the player's messages.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void portalIsMadeFromTheSelectionEditedKeptAndRemoved() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    // With no points selected, the portal cannot be made.
	    assertEquals(List.of("Select 2 points with the selection tool! AKA: Wooden Hoe"), run(alex, "/cmi portals new Gate"));
	    assertEquals(List.of("Portal with this name doesn't exist"), run(alex, "/cmi portals edit Nope"));
	    alex.getInventory().setItemInMainHand(new ItemStack(Material.WOODEN_HOE));
	    // A left click and a right click with the hoe in hand set the two corners, 10,64,10 and
	    // 12,66,10.
	    ts.line("interact Alex left 10 64 10");
	    ts.line("interact Alex right 12 66 10");
	    // With both points set, the portal is made and a menu for it opens.
	    assertEquals(List.of("Click to set tp location for Gate to your current position"), run(alex, "/cmi portals new Gate"));
	    assertEquals("§8Gate", alex.getOpenInventory().getTitle());
	    // The same selection overlaps Gate, so a second portal there is refused.
	    assertEquals(List.of("Collides with Gate portal"), run(alex, "/cmi portals new Other"));
	    run(alex, "/cmi portals edit Gate particleamount 20");
	    run(alex, "/cmi portals add Gate broadcast! hi");
	    assertTrue(run(alex, "/cmi portals list").contains("1. Gate"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    // After the restart the portal comes back from the saved file with its edits.
	    CMIPortal gate = CMI.getInstance().getPortalManager().getByName("Gate");
	    assertEquals(20, gate.getParticleAmount());
	    assertEquals(List.of("broadcast! hi"), gate.getCommands());
	    // The right-click corner, x 12, is kept as the high corner.
	    assertEquals(12, gate.getArea().getHighLoc().getBlockX());
	    assertEquals(List.of("Portal Gate removed"), run(alex, "/cmi portals edit Gate remove true"));
	    assertFalse(run(alex, "/cmi portals list").contains("1. Gate"));
	    // Removing the portal also rewrites the saved file without it.
	    assertFalse(Files.readString(new File(dir, "plugins/CMI/portals.yml").toPath()).contains("Gate"));
	}
    }
}
