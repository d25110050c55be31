/*
 * Tests warnings, the commands that run at set point totals, and editing the warnings after a
 * restart. One server issues two warnings to Bob. A second server on the same folder lists and
 * clears them, and the warning points are checked.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * warn and editwarnings, run by an operator (Alex) on Bob.
 */
class WarnCommandsTest {

    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void warningsRunTheCommandsAtTheirPointsAndStayAfterARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-warn").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // swear is not part of the shown reason, which is only bad words.
	    assertTrue(run(ts, alex, "/cmi warn Bob swear bad words").contains("Bob got warned by Alex for: bad words"));
	    assertTrue(bob.getReceived().contains("You are muted for 10m"), "3 points run the mute of Warnings.Perform.3");
	    assertTrue(CMI.getInstance().getPlayerManager().getUser("Bob").isMuted());
	    bob.getReceived().clear();
	    // A bare warn adds more points, taking Bob from 3 to 4.
	    run(ts, alex, "/cmi warn Bob");
	    assertTrue(!bob.getReceived().contains("You are muted for 10m"), "from 3 to 4 points the 3-point commands run no more");
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    // The saved warning lists its giver and reason, followed by [X]. Clearing brings the
	    // points to 0.
	    assertTrue(run(ts, alex, "/cmi editwarnings Bob").get(0).endsWith("by Alex for: bad words [X]"));
	    assertEquals(List.of("All warnings from player got cleared"), run(ts, alex, "/cmi editwarnings Bob clear"));
	    assertEquals(0, CMI.getInstance().getPlayerManager().getUser("Bob").getWarningPoints());
	}
    }

    @Test
    void warnRefusesSelfUnknownAndBypass() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer carl = ts.join("Carl");
	    ts.line("op Alex");
	    // Carl holds the ban bypass permission, which makes him unwarnable.
	    carl.addAttachment(CMI.getInstance()).setPermission("cmi.command.ban.bypass", true);
	    // A player can't warn himself, and unknown names are refused.
	    assertEquals(List.of("You can't warn yourself"), run(ts, alex, "/cmi warn Alex"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi warn Zed"));
	    assertEquals(List.of("Can't warn this player"), run(ts, alex, "/cmi warn Carl"));
	}
    }
}
