/*
 * Checks the broadcast, actionbar, title and clickable-text commands on one server shared by every
 * test, with Alex as operator and Bob given the broadcast node. The run helper clears both
 * players' inboxes before typing, so every assertion sees only the output of the last command. Any
 * state a test changes, such as Bob's mute, is put back at its end, because the next test runs on
 * the same server.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * broadcast, bbroadcast, actionbarmsg, titlemsg and ctellraw, sent by an operator (Alex) to Bob.
 */
class BroadcastCommandsTest {

    /**
     * Started once before all tests and closed after them.
     */
    static TestServer ts;
    static CraftPlayer alex;
    static CraftPlayer bob;

    @BeforeAll
    static void start() throws Exception {
	ts = new TestServer();
	alex = ts.join("Alex");
	bob = ts.join("Bob");
	ts.line("op Alex");
	bob.addAttachment(CMI.getInstance(), "cmi.command.broadcast", true);
    }

    @AfterAll
    static void stop() {
	ts.close();
    }

    /**
     * Clears both inboxes, since most checks read Bob's list after a command that Alex typed.
     */
    private static List<String> run(CraftPlayer who, String line) {
	alex.getReceived().clear();
	bob.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void broadcastsReachEveryone() {
	run(alex, "/cmi broadcast Hear ye");
	assertEquals(List.of("[Broadcast] Hear ye"), bob.getReceived());
	// A leading "!" drops the "[Broadcast]" prefix from the text.
	run(alex, "/cmi broadcast !plain words");
	assertEquals(List.of("plain words"), bob.getReceived());
	run(alex, "/cmi bbroadcast on the network");
	assertEquals(List.of("[Broadcast] on the network"), bob.getReceived());
	// a muted player can't broadcast
	CMI.getInstance().getPlayerManager().getUser(bob).setMutedUntil(System.currentTimeMillis() + 60000L);
	run(bob, "/cmi broadcast hi");
	assertTrue(alex.getReceived().isEmpty());
	CMI.getInstance().getPlayerManager().getUser(bob).setMutedUntil(null);
    }

    @Test
    void actionBarAndTitle() {
	// The "&e" colour code is gone from the bar text compared here.
	run(alex, "/cmi actionbarmsg Bob &eLook up");
	assertEquals("Look up", bob.getActionBar());
	// The typed "\n" splits the title into two lines, and the -keep:40 flag does not appear in the
	// title.
	run(alex, "/cmi titlemsg Bob Big\\nsmall -keep:40");
	assertArrayEquals(new String[] { "Big", "small" }, bob.getTitle());
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi actionbarmsg Nobody hi"));
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi titlemsg Nobody hi"));
    }

    @Test
    void ctellrawShowsClickableText() {
	// Only the text of the <T> part and the trailing words reach chat; the hover and command parts
	// leave no visible text.
	run(alex, "/cmi ctellraw Bob <T>Click me</T><H>hover</H><C>cmi version</C> and text");
	assertEquals(List.of("Click me and text"), bob.getReceived());
	assertEquals(List.of("Can't find player with this name!"), run(alex, "/cmi ctellraw Nobody hi"));
    }
}
