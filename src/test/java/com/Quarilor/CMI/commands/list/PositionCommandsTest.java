/*
 * Checks near, distance, point and pos as the operator Alex with Bob placed at block 30,64,40. The
 * 30 by 40 offset makes the distance a whole 50, so the replies can be compared exactly. pos is
 * run both from a player and from the console, because the console output is where the chunk and
 * region appear.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * near, distance, pos and point with Alex (an operator) at 0,64,0 and Bob at 30,64,40.
 */
class PositionCommandsTest {

    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void nearDistancePosAndPoint() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    World w = Bukkit.getWorlds().get(0);
	    // Standing at the block centre, Bob is 30 and 40 from Alex, so sqrt(30² + 40²) = 50.
	    bob.teleport(new Location(w, 30.5, 64, 40.5));

	    assertEquals(List.of("=========================================", "1. Bob - 50.0m"), run(alex, "/cmi near"));
	    // A radius of 49 is just short of Bob's 50.
	    assertEquals(List.of("Nobody is near you"), run(alex, "/cmi near 49"));
	    assertEquals(List.of("Distance: 50.0 x:30 y:0 z:40 Direction:North west"), run(alex, "/cmi distance Bob"));
	    assertEquals(List.of("The place is 50m to the South east"), run(alex, "/cmi point world;30.5;64;40.5"));
	    // A location in a world that does not exist is refused.
	    assertEquals(List.of("Incorrect location"), run(alex, "/cmi point nowhere;1;2;3"));

	    List<String> pos = run(alex, "/cmi pos Bob");
	    assertTrue(pos.get(0).contains("(world,30:64:40)"), pos.toString());
	    ts.console().clear();
	    ts.line("cmi pos Bob");
	    // Block 30,40 is in chunk 30>>4 = 1 and 40>>4 = 2, which is region 1>>5 = 0 and 2>>5 = 0.
	    assertTrue(ts.console().stream().anyMatch(l -> l.contains("Chunk 1:2 Region 0:0")), ts.console().toString());
	    assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi pos Nobody"));
	}
    }
}
