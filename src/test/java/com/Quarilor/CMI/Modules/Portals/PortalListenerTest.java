/*
 * A portal is selected with left and right hoe clicks on its two corners, made from that
 * selection, and given Alex's position and a broadcast command. Bob is then walked in and out to
 * check the particles, the send, the command and the permission refusal.
 */
package com.Quarilor.CMI.Modules.Portals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * A portal from 10:64:10 to 12:66:10 that sends to 0:64:0: Bob sees its particles nearby, walks in
 * and is sent there with its command run; once it asks for a permission he lacks he is kept out.
 */
class PortalListenerTest {

    @Test
    void playerWalkingInIsSentOnUnlessHeLacksThePermission() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    World w = Bukkit.getWorlds().get(0);
	    alex.teleport(new Location(w, 0.5, 64, 0.5));
	    alex.getInventory().setItemInMainHand(new ItemStack(Material.WOODEN_HOE));
	    ts.line("interact Alex left 10 64 10");
	    ts.line("interact Alex right 12 66 10");
	    ts.line("Alex: /cmi portals new Gate");
	    // Set while Alex stands at 0.5 64 0.5, the spot Bob is later sent to.
	    ts.line("Alex: /cmi portals edit Gate location true");
	    ts.line("Alex: /cmi portals add Gate broadcast! [playerName] went through");

	    // Four blocks outside the portal in Z, close enough to see its particles.
	    ts.line("move Bob 11.5 64 14.5");
	    TestServer.await(bob.getEffectsSeen(), "PARTICLE PORTAL x1"::equals);
	    // Block 11 64 10 is inside the selection from 10 64 10 to 12 66 10.
	    ts.line("move Bob 11.5 64 10.5");
	    assertEquals(new Location(w, 0.5, 64, 0.5), bob.getLocation());
	    assertTrue(bob.getReceived().contains("Bob went through"), bob.getReceived().toString());

	    ts.line("Alex: /cmi portals edit Gate");
	    ts.line("click Alex 23");
	    // Bob steps back out to Z 11 first, so the next move is a fresh entry into the portal.
	    ts.line("move Bob 11.5 64 11.5");
	    bob.getReceived().clear();
	    ts.line("move Bob 11.5 64 10.5");
	    assertEquals(List.of("You can't use this portal"), bob.getReceived());
	    // Refused, he stays at his previous spot, block Z 11, instead of being sent on.
	    assertEquals(11, bob.getLocation().getBlockZ());
	}
    }
}
