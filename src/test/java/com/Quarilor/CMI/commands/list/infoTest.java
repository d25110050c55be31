/*
 * Checks "cmi info" about another player and that the player's logout place is kept across a
 * restart. The first server sets Bob's food, level and position, then reads the lines Alex gets,
 * waiting for the last one because the reply is sent in the background. Quitting Bob saves his
 * location, which a second server on the same directory reads back from the player manager.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class infoTest {

    @Test
    void infoShowsThePlayerAndTheLogoutPlaceIsKept() throws Exception {
	File dir = Files.createTempDirectory("cmi-info").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // Food 12 out of 20, with the saturation left at its default.
	    bob.setFoodLevel(12);
	    // Level 2 needs 7 + 9 = 16 points in total, and level 3 needs 11 more (2 * 2 + 7), which
	    // gives "16exp -> 0/11 (2lvl)".
	    bob.setLevel(2);
	    bob.teleport(new Location(bob.getWorld(), 10.5, 70, -3.25));
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi info Bob");
	    // The homes line comes last, so waiting for it means the whole reply is in.
	    TestServer.await(alex.getReceived(), l -> l.startsWith("* Homes: 0"));
	    assertTrue(alex.getReceived().contains("* Display name: Bob (Bob)"), alex.getReceived().toString());
	    assertTrue(alex.getReceived().contains("* Hunger: 12/20 (saturation +5.0)"), alex.getReceived().toString());
	    assertTrue(alex.getReceived().contains("* Exp: 16exp -> 0/11 (2lvl)"), alex.getReceived().toString());
	    assertTrue(alex.getReceived().contains("* Location: world (10.5:70.0:-3.25)"), alex.getReceived().toString());
	    // Every group placeholder must have been filled in.
	    assertTrue(alex.getReceived().stream().noneMatch(l -> l.contains("[group]")), alex.getReceived().toString());
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi info Zed");
	    assertEquals("Can't find player with this name!", alex.getReceived().get(0));
	    // Quitting is what stores Bob's logout location for the next start.
	    ts.line("quit Bob");
	}
	try (TestServer ts = new TestServer(dir)) {
	    Location out = CMI.getInstance().getPlayerManager().getUser("Bob").getLogOutLocation();
	    // The stored location keeps the exact coordinates, fractions included.
	    assertEquals("world 10.5 70.0 -3.25", out.getWorld().getName() + " " + out.getX() + " " + out.getY() + " " + out.getZ());
	}
    }
}
