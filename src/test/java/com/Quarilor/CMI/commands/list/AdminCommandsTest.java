/*
 * Checks sudo, maintenance, switchplayerdata and removeuser as used by the operator Alex. Server
 * restarts on one folder show that maintenance mode, switched data and a removed user are all
 * kept. run clears the player's inbox before the line and returns what that player got.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * sudo, maintenance, switchplayerdata and removeuser, run by an operator (Alex).
 */
class AdminCommandsTest {

    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void sudoRunsCommandsAndChatAsThePlayerButNotOnProtectedOnes() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.join("Carl");
	    ts.line("op Alex");
	    ts.line("op Carl");
	    // The command runs as Bob, who lacks permission for it. Alex gets the confirmation, while
	    // Bob's last line is the refusal.
	    assertEquals(List.of("Performed '/cmi staffmsg hi' command as Bob player"), run(ts, alex, "/cmi sudo Bob cmi staffmsg hi"));
	    assertEquals("You don't have permission!", bob.getReceived().get(bob.getReceived().size() - 1));
	    // The c: prefix makes Bob say the text in chat instead of running it as a command.
	    assertTrue(run(ts, alex, "/cmi sudo Bob c:hello all").contains("Bob: hello all"));
	    // Carl is also an operator, so sudo on him is refused. Zed never joined, so he is not
	    // online.
	    assertEquals(List.of("You can't do this to Carl"), run(ts, alex, "/cmi sudo Carl c:oops"));
	    assertEquals(List.of("Player must be online!"), run(ts, alex, "/cmi sudo Zed c:hi"));
	}
    }

    @Test
    void maintenanceRefusesLoginsButBypassEvenAfterARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-maint").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    assertTrue(run(ts, alex, "/cmi maintenance Back at 5").contains("Server maintenance mode set to true with message: Back at 5"));
	    // Turning maintenance on removes Bob, who is not an operator, while Alex stays.
	    assertFalse(bob.isOnline());
	    org.bukkit.boss.BossBar bar = CMI.getInstance().getPlayerManager().getUser(alex).getBossBar("CMIMaintenance").getBar();
	    assertEquals("Back at 5", bar.getTitle());
	    // The boss bar carries the message as its title and is shown only to Alex.
	    assertEquals(List.of(alex), bar.getPlayers());
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    // After the restart maintenance is still on: Bob's join returns null, and a console line
	    // names him and the message.
	    assertNull(ts.join("Bob"), "refused at login");
	    assertTrue(ts.console().stream().anyMatch(l -> l.contains("Bob") && l.contains("Back at 5")), ts.console().toString());
	    // With no arguments the command switches maintenance off, keeping the last message, and
	    // Bob can join again.
	    assertEquals(List.of("Server maintenance mode set to false with message: Back at 5"), run(ts, alex, "/cmi maintenance"));
	    assertTrue(ts.join("Bob").isOnline());
	}
    }

    @Test
    void switchplayerdataSwapsKeptDataAndRemoveuserForgetsAUser() throws Exception {
	File dir = Files.createTempDirectory("cmi-switch").toFile();
	UUID bobId;
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    bobId = ts.join("Bob").getUniqueId();
	    ts.join("Carl");
	    ts.line("op Alex");
	    run(ts, alex, "/cmi note Bob add bob's note");
	    assertEquals(List.of("Bob data got switched with Carl"), run(ts, alex, "/cmi switchplayerdata Bob Carl"));
	    // After the switch Bob's note sits with Carl, so Bob has none. Naming Zed, an unknown
	    // player, gives the usage line.
	    assertEquals(List.of("There is no saved notes for player"), run(ts, alex, "/cmi note Bob"));
	    assertTrue(run(ts, alex, "/cmi switchplayerdata Bob Zed").get(0).startsWith("/cmi switchplayerdata"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Carl");
	    assertEquals(List.of("1. bob's note X"), run(ts, alex, "/cmi note Carl"));
	    // Run from the console without a leading slash. A player who tries the same command gets
	    // only the usage line.
	    ts.line("cmi removeuser " + bobId);
	    assertTrue(ts.console().contains("User (" + bobId + ") removed"), ts.console().toString());
	    assertNull(CMI.getInstance().getPlayerManager().getUser(bobId));
	    assertTrue(run(ts, alex, "/cmi removeuser " + bobId).get(0).startsWith("/cmi removeuser"), "only the console may remove users");
	}
	try (TestServer ts = new TestServer(dir)) {
	    assertNull(CMI.getInstance().getPlayerManager().getUser("Bob"));
	    // On a fresh start with this folder Bob stays gone, leaving only Alex and Carl.
	    assertEquals(2, CMI.getInstance().getPlayerManager().getTotalUserCount());
	}
    }
}
