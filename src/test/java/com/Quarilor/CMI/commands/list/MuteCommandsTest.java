/*
 * Exercises the moderation commands through chat lines, reading what each player received to see
 * who saw a message. The first test closes and reopens a server on one folder, so the mute has to
 * come back from storage. The other tests use a single server with Alex as operator and Carl
 * holding bypass permissions.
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

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * kick, mute, unmute, shadowmute, mutechat and cuff, run by an operator (Alex) on Bob and Carl.
 */
class MuteCommandsTest {

    /**
     * Clears and returns the live received list, so read it before the next call.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void muteRefusesChatEvenAfterARestartUntilUnmute() throws Exception {
	File dir = Files.createTempDirectory("cmi-mute").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    // Only the mute is made in this run. The server closes right after, so the checks below
	    // rely on saved data.
	    assertEquals(List.of("Bob muted for 10mReason: swearing"), run(ts, alex, "/cmi mute Bob 10m swearing"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    // Cleared so that only what Bob's chat causes is checked.
	    alex.getReceived().clear();
	    // The second line Bob receives carries the mute reason.
	    assertEquals("Reason: swearing", run(ts, bob, "hello").get(1));
	    // Alex never got the chat line, so the message was not sent.
	    assertFalse(alex.getReceived().contains("Bob: hello"));
	    assertEquals(List.of("Player can talk now"), run(ts, alex, "/cmi unmute Bob"));
	    assertTrue(run(ts, bob, "hello").contains("Bob: hello"));
	    assertEquals(List.of("Player is not muted"), run(ts, alex, "/cmi unmute Bob"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi mute Zed 1m"));
	    // Muting oneself is refused with the usage line.
	    assertTrue(run(ts, alex, "/cmi mute Alex").get(0).startsWith("/cmi mute"), "muting oneself shows the usage");
	}
    }

    @Test
    void shadowmuteShowsChatOnlyToTheSenderAndMutechatStopsEveryone() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    CraftPlayer carl = ts.join("Carl");
	    ts.line("op Alex");
	    assertEquals(List.of("Carl muted for 5m"), run(ts, alex, "/cmi shadowmute Carl 5m"));
	    alex.getReceived().clear();
	    // A shadowmuted player still sees his own message.
	    assertEquals(List.of("Carl: secret"), run(ts, carl, "secret"));
	    // No one else received it.
	    assertTrue(alex.getReceived().isEmpty());
	    assertEquals(List.of("Public chat muted for 1m"), run(ts, alex, "/cmi mutechat 1m"));
	    // The remaining time may already have dropped below a minute, so either form is accepted.
	    assertTrue(run(ts, bob, "anyone?").get(0).matches("Public chat is muted for (1m|59s)"));
	    assertTrue(run(ts, alex, "still here").contains("Alex: still here"), "operators hold the bypass");
	}
    }

    @Test
    void kickAndCuffKeepTheirRules() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    CraftPlayer carl = ts.join("Carl");
	    ts.line("op Alex");
	    // Bypass permissions on Carl make kick and cuff refuse him.
	    carl.addAttachment(CMI.getInstance()).setPermission("cmi.command.kick.bypass", true);
	    carl.addAttachment(CMI.getInstance()).setPermission("cmi.command.cuff.bypass", true);
	    assertEquals(List.of("Can't kick this player"), run(ts, alex, "/cmi kick Carl"));
	    // Kick needs a target who is online.
	    assertEquals(List.of("Player must be online!"), run(ts, alex, "/cmi kick Zed"));
	    assertEquals(List.of("You can't cuff this player!"), run(ts, alex, "/cmi cuff Carl"));
	    assertEquals(List.of("Bob cuffed"), run(ts, alex, "/cmi cuff Bob"));
	    assertEquals(List.of("All your actions are suspended. You can't chat."), run(ts, bob, "hi"));
	    // A cuffed player's commands are blocked except the listed ones.
	    assertEquals(List.of("You cant use commands while suspended. Allowed: /msg, /r, /tell"), run(ts, bob, "/cmi list"));
	    // false as a second argument lifts the cuff.
	    assertEquals(List.of("Bob uncuffed"), run(ts, alex, "/cmi cuff Bob false"));
	    assertTrue(run(ts, alex, "/cmi kick Bob bye now").contains("Bob got kicked from server. Reason: bye now"));
	    assertTrue(bob.getReceived().contains("Kicked: bye now"));
	    // After the kick the server no longer finds Bob.
	    assertNull(ts.server.getPlayer("Bob"));
	}
    }
}
