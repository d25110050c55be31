/*
 * Drives back, spawn, setspawn and dback through typed command lines on one server. It then starts
 * a second server on the same folder to check that the spawn point and a death place were saved.
 * Each run call clears the player's inbox before typing the line, so the returned list holds only
 * that command's replies.
 */
package com.Quarilor.CMI.Modules.tp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * back, dback, setspawn and spawn; the spawn point and the death place are kept over a restart.
 */
class BackSpawnTest {

    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    /**
     * Gives the centre of block (x, z) in the first world at height 64; for example, ground(10,
     * 10) gives x 10.5 and z 10.5.
     */
    private static Location ground(int x, int z) {
	World w = Bukkit.getWorlds().get(0);
	return new Location(w, x + 0.5, 64, z + 0.5);
    }

    @Test
    void backDbackSetspawnAndSpawn() throws Exception {
	File dir;
	try (TestServer ts = new TestServer()) {
	    dir = ts.getDir();
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");

	    assertEquals(List.of("There is no saved location to return to!"), run(alex, "/cmi back"));
	    alex.teleport(ground(10, 10));
	    // tppos moves Alex away from 10.5, which makes 10.5 the place that back returns to.
	    run(alex, "/cmi tppos 20 64 20");
	    assertTrue(run(alex, "/cmi back").get(0).startsWith("Returned to last saved location"), alex.getReceived().toString());
	    assertEquals(10.5, alex.getLocation().getX(), 0.01);

	    assertEquals(List.of("Spawn point is not set!"), run(alex, "/cmi spawn"));
	    // setspawn runs while Alex stands at x 10.5 after back, so 10.5 is the spawn point that
	    // the later checks expect.
	    assertTrue(run(alex, "/cmi setspawn").stream().anyMatch(l -> l.startsWith("Spawn point set")), alex.getReceived().toString());
	    alex.teleport(ground(30, 30));
	    assertEquals(List.of("Teleported to spawn!"), run(alex, "/cmi spawn"));
	    assertEquals(10.5, alex.getLocation().getX(), 0.01);
	    assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi spawn Nobody"));

	    bob.teleport(ground(40, 40));
	    // Killing Bob at x 40.5 records his death place. He ends up at x 0.5, not at the spot
	    // where he died.
	    bob.setHealth(0);
	    assertEquals(0.5, bob.getLocation().getX(), 0.01);
	}
	// Reusing the folder restarts the server with the saved data. Later, dback with no name finds
	// nothing, because Alex himself never died.
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    run(alex, "/cmi dback Bob");
	    assertEquals(40.5, bob.getLocation().getX(), 0.01);
	    assertEquals(List.of("There is no saved location to return to!"), run(alex, "/cmi dback"));
	    bob.teleport(ground(50, 50));
	    run(alex, "/cmi spawn Bob");
	    assertEquals(10.5, bob.getLocation().getX(), 0.01);
	}
    }
}
