/*
 * Puts a real armor stand into the world with the interact line and drives the editor GUI by slot
 * clicks, checking the stand's size, head pose, gravity and position after each. run() clears a
 * player's received list before sending the line, so the list it returns holds only that command's
 * replies. The test also checks that a second player is locked out while one edits, and that
 * "last" reopens the stand after the view is closed.
 */
package com.Quarilor.CMI.Modules.ArmorStand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * armorstand: the editor GUI opened on a real armor stand of the world, whose buttons change it.
 */
class ArmorStandEditorTest {

    /**
     * Returns the player's own live list rather than a copy, so a later run() clears what an
     * earlier call returned.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void editorChangesTheStand() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("op Bob");
	    Location at = alex.getLocation().clone();
	    alex.teleport(at);

	    // No stand near yet: the usage is shown.
	    assertEquals("/cmi armorstand (last/near)", run(alex, "/cmi armorstand near").get(0));

	    // He puts one up on the ground two blocks away.
	    alex.getInventory().setItemInMainHand(new ItemStack(Material.ARMOR_STAND));
	    // Right-clicking the block at 2 63 0 with a stand in hand places it on top of that block.
	    ts.line("interact Alex right 2 63 0");
	    // It is the only stand in the world, so the first one found is his.
	    ArmorStand stand = alex.getWorld().getEntitiesByClass(ArmorStand.class).iterator().next();
	    run(alex, "/cmi armorstand near");
	    assertEquals("Editor", alex.getOpenInventory().getTitle());

	    ts.line("click Alex 46");
	    assertTrue(stand.isSmall());
	    // A shift-left on slot 9 turns the head's X pose from 0 to 10 degrees.
	    ts.line("click Alex 9 shift_left");
	    assertEquals(10, Math.toDegrees(stand.getHeadPose().getX()), 1e-6);
	    // Position stays while the stand has gravity.
	    double x = stand.getLocation().getX();
	    // Slot 0 would move the stand along X, but it is ignored while gravity is on.
	    ts.line("click Alex 0");
	    assertEquals(x, stand.getLocation().getX(), 1e-9);
	    ts.line("click Alex 49");
	    assertFalse(stand.hasGravity());
	    ts.line("click Alex 0");
	    // With gravity off, the same click moves it 0.1 block along X.
	    assertEquals(x + 0.1, stand.getLocation().getX(), 1e-9);

	    // Bob can't open the stand Alex is editing.
	    assertEquals(List.of("Cant do this. Someone is already editing this armor stand"), run(bob, "/cmi armorstand near"));
	    alex.closeInventory();
	    // "last" finds the stand he edited before even though the view was closed.
	    run(alex, "/cmi armorstand last");
	    assertEquals("Editor", alex.getOpenInventory().getTitle());
	}
    }
}
