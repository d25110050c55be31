/*
 * Checks that ignore and silence block Bob's msg, tpa and pay towards Alex, and that running
 * either command again undoes it. The ignore is set on one server and checked on a second one over
 * the same folder, so it must survive a restart.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * ignore and silence, run by an operator (Alex) against Bob, who may msg, tpa and pay but bypasses
 * neither.
 */
class IgnoreSilenceTest {

    /**
     * Clears the player's lines so only this command's replies come back.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void ignoredAndSilencedPlayersAreRefused() throws Exception {
	File dir = Files.createTempDirectory("cmi-ignore").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi ignore Zed"));
	    assertEquals(List.of("You are now ignoring Bob"), run(ts, alex, "/cmi ignore Bob"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    for (String one : new String[] { "msg", "tpa", "pay" })
		ts.line("perm Bob cmi.command." + one);
	    ts.line("cmi money set Bob 10");
	    // Towards a player who ignores him, msg answers as if that player were offline, while tpa
	    // and pay say why they refuse.
	    assertEquals(List.of("Player must be online!"), run(ts, bob, "/cmi msg Alex hi"));
	    assertEquals(List.of("Alex is ignoring you"), run(ts, bob, "/cmi tpa Alex"));
	    assertEquals(List.of("Alex is ignoring you"), run(ts, bob, "/cmi pay Alex 5"));
	    // Ignore toggles, so naming Bob again lifts it.
	    assertEquals(List.of("You are no longer ignoring Bob"), run(ts, alex, "/cmi ignore Bob"));
	    assertTrue(run(ts, bob, "/cmi pay Alex 5").get(0).startsWith("Click to confirm"));

	    assertEquals(List.of("Silence mode enabled"), run(ts, alex, "/cmi silence"));
	    // Silence, like ignore, makes msg report Alex as offline.
	    assertEquals(List.of("Player must be online!"), run(ts, bob, "/cmi msg Alex hi"));
	    assertEquals(List.of("This player is in silence mode"), run(ts, bob, "/cmi tpa Alex"));
	    assertEquals(List.of("Silence mode disabled"), run(ts, alex, "/cmi silence"));
	    assertEquals(List.of("[me -> Alex] hi"), run(ts, bob, "/cmi msg Alex hi"));
	    assertEquals(List.of("Request sent to Alex [X]"), run(ts, bob, "/cmi tpa Alex"));
	}
    }
}
