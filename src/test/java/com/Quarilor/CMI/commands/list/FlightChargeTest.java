/*
 * Follows one flight charge from start to end. An operator grants the charge, Bob buys more with
 * experience, and flying drains it in the background until flight is taken away. A second server
 * on the same folder then shows the saved remainder.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * flightcharge: an operator (Alex) gives Bob charge, Bob buys more with experience, flying uses
 * it up, and what is left is there after a restart.
 */
class FlightChargeTest {

    /**
     * Clears the player's lines so only this command's replies are returned.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void chargeIsBoughtUsedUpAndKept() throws Exception {
	File dir = Files.createTempDirectory("cmi-fcharge").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // Any charge above zero lets Bob fly at once.
	    assertEquals(List.of("New charge level: 3"), run(ts, alex, "/cmi flightcharge add Bob 3"));
	    assertTrue(bob.getAllowFlight());
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi flightcharge take Zed 5"));
	    bob.addAttachment(CMI.getInstance(), "cmi.command.flightcharge", true);
	    assertEquals(List.of("You don't have permission!"), run(ts, bob, "/cmi flightcharge set Bob 900"));
	    assertEquals(List.of("Not enough experience: 0"), run(ts, bob, "/cmi flightcharge expcharge 5"));
	    bob.giveExp(12);
	    // 3 granted plus 5 bought gives 8, and Bob's experience drops from 12 to 7, one point per
	    // unit of charge.
	    assertEquals(List.of("Your flight charge level changed to 8"), run(ts, bob, "/cmi flightcharge expcharge 5"));
	    assertEquals(7, CMI.getInstance().getPlayerManager().getUser(bob).getExp());

	    run(ts, alex, "/cmi flightcharge set Bob 2");
	    bob.setFlying(true);
	    // Charge is spent in the background while Bob flies, so the loop polls every 50 ms for up
	    // to 5 seconds until flight is switched off.
	    long end = System.currentTimeMillis() + 5000;
	    while (bob.getAllowFlight() && System.currentTimeMillis() < end)
		Thread.sleep(50);
	    assertFalse(bob.getAllowFlight());
	    assertFalse(bob.isFlying());
	    // The charge ran out to 0, so adding 40 leaves exactly 40 to be saved and shown after the
	    // restart.
	    run(ts, alex, "/cmi flightcharge add Bob 40");
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    assertEquals(List.of("Current charge: 40/1000"), run(ts, alex, "/cmi flightcharge show Bob"));
	}
    }
}
