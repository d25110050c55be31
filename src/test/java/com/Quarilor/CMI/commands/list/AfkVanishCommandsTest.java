/*
 * Checks afk set on another player with a reason, afkcheck, and vanishedit settings that survive a
 * restart on the same folder. run clears the player's inbox before typing the line and returns
 * only that player's replies.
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
 * afk, afkcheck and vanishedit, run by an operator (Alex) on Bob.
 */
class AfkVanishCommandsTest {

    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void afkWithReasonIsShownUntilThePlayerChats() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    assertEquals(List.of("Bob is now afk lunch"), run(ts, alex, "/cmi afk -p:Bob lunch"));
	    assertTrue(CMI.getInstance().getPlayerManager().getUser("Bob").isAfk());
	    // Checked straight after afk, so the inactive time is 0s, and the reason follows it with
	    // no space.
	    assertEquals(List.of("Bob: Inactive for past 0slunch"), run(ts, alex, "/cmi afkcheck Bob"));
	    alex.getReceived().clear();
	    ts.line("Bob: hello");
	    // Bob's chat line ends his afk, but the notice to Alex comes later, so the test waits up
	    // to about 5 seconds for it.
	    TestServer.await(alex.getReceived(), "Bob is no longer afk"::equals);
	    assertEquals(List.of("Bob: Off"), run(ts, alex, "/cmi afkcheck Bob"));
	    assertEquals("Can't find player with this name!", run(ts, alex, "/cmi afkcheck Zed").get(0));
	    // Bob lacks the permission, so Alex stays not afk.
	    assertEquals(List.of("You don't have permission!"), run(ts, bob, "/cmi afk -p:Alex"));
	    assertFalse(CMI.getInstance().getPlayerManager().getUser("Alex").isAfk());
	}
    }

    @Test
    void vanishHidesThePlayerAlsoAfterARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-vanish").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    assertEquals(List.of("isVanished set to true for Alex"), run(ts, alex, "/cmi vanishedit Alex isVanished true"));
	    assertFalse(bob.canSee(alex));
	    // An unknown setting name is refused. A known one given with no value, as on the next
	    // line, is later shown as true.
	    assertEquals(List.of("No vanish setting by this name"), run(ts, alex, "/cmi vanishedit Alex bogus"));
	    run(ts, alex, "/cmi vanishedit Alex noisyChest");
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    assertTrue(CMI.getInstance().getPlayerManager().getUser("Alex").isVanished());
	    assertFalse(bob.canSee(alex));
	    // After the restart, the three settings are listed with their saved values. Alex stays
	    // hidden from Bob until isVanished is set to false.
	    assertEquals(List.of("isVanished: true", "noisyChest: true", "PrivateMessages: false"), run(ts, alex, "/cmi vanishedit Alex"));
	    run(ts, alex, "/cmi vanishedit Alex isVanished false");
	    assertTrue(bob.canSee(alex));
	}
    }
}
