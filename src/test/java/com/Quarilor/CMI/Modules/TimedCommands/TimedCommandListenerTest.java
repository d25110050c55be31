/*
 * Gives Bob 60 of timed flight, restarts on the same directory and checks that flight is back when
 * he joins. It then sets the stored end one second in the past while he is offline, so on his next
 * join the flight is gone.
 */
package com.Quarilor.CMI.Modules.TimedCommands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * Timed flight given before a restart is back when Bob joins again, and gone once it ran out.
 */
class TimedCommandListenerTest {

    @Test
    void timedFlightComesBackOnJoinUntilItEnds() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    ts.join("Bob");
	    ts.line("cmi tfly Bob 60");
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer bob = ts.join("Bob");
	    assertTrue(bob.getAllowFlight());
	    ts.line("quit Bob");
	    CMI.getInstance().getPlayerManager().getUser("Bob").setTfly(System.currentTimeMillis() - 1000);
	    bob = ts.join("Bob");
	    assertFalse(bob.getAllowFlight());
	}
    }
}
