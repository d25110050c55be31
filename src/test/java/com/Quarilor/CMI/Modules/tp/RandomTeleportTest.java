/*
 * Checks random teleport end to end on a test server. An operator sets square bounds around
 * 100:100 in world, and Bob, who holds only the rt permission, lands on the ground inside them
 * after the search finishes, with the cooldown blocking him both during the search and after it.
 */
package com.Quarilor.CMI.Modules.tp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * setrt bounds and rt landing on the ground inside them; Bob holds only cmi.command.rt.
 */
class RandomTeleportTest {

    /**
     * Clears the player's received messages, feeds the line to the server as that player and
     * returns the replies it produced.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void rtLandsOnGroundWithinSetrtBounds() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    bob.addAttachment(CMI.getInstance(), "cmi.command.rt", true);

	    // With no setrt bounds set yet, no world is offered.
	    assertEquals(List.of("Possible worlds: "), run(alex, "/cmi rt"));
	    assertTrue(run(alex, "/cmi setrt world center:100:100 min:0 max:2 square enabled").contains("1. world Enabled 100:100 2/0 Square"),
		alex.getReceived().toString());

	    run(bob, "/cmi rt");
	    // The cooldown holds from the first rt on, while its search still runs.
	    assertTrue(run(bob, "/cmi rt").get(0).startsWith("You can't teleport so fast, please wait"));
	    // Waits up to 100 × 50 ms, or five seconds, for the search to finish and the Whoosh action
	    // bar to appear.
	    for (int i = 0; i < 100 && (bob.getActionBar() == null || !bob.getActionBar().contains("Whoosh")); i++)
		Thread.sleep(50);
	    assertTrue(bob.getActionBar().contains("Whoosh"));
	    assertEquals(64, bob.getLocation().getY(), 0.01);
	    // Both axes must be within max 2 of the block centre 100.5, and Y 64 is the ground level
	    // that players join at.
	    assertTrue(Math.abs(bob.getLocation().getX() - 100.5) <= 2 && Math.abs(bob.getLocation().getZ() - 100.5) <= 2, bob.getLocation().toString());
	    assertTrue(run(bob, "/cmi rt").get(0).startsWith("You can't teleport so fast, please wait"));

	    assertEquals(List.of("Possible worlds: world"), run(alex, "/cmi rt world_nether"));
	}
    }
}
