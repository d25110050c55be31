/*
 * Tests the ban commands by typing their lines through a TestServer as the operator Alex and
 * checking the chat lines each player gets, the console log, whether a later join is refused, and
 * the events fired. The run helper clears a player's inbox, types the line and returns that same
 * inbox, so later messages to the player also land in the returned list. The first test opens two
 * TestServers on one temporary folder, and the second one stands for a restart that must still see
 * the ban. The other tests each use a fresh server.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.events.CMIIpBanEvent;
import com.Quarilor.CMI.events.CMIPlayerBanEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/**
 * ban, tempban, ipban, tempipban, banlist, ipbanlist, checkban and unban, run by an operator
 * (Alex).
 */
class BanCommandsTest {

    /**
     * Clears the player's inbox before the line is typed, so the returned list holds only what
     * that command and anything after it sent.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    /**
     * Records what each ban event carries: the reason for a player ban and the address for an IP
     * ban, one entry per event in firing order.
     */
    public static class Events implements Listener {
	final List<Object> fired = new ArrayList<>();

	@EventHandler
	public void onBan(CMIPlayerBanEvent e) {
	    fired.add(e.getReason());
	}

	@EventHandler
	public void onIpBan(CMIIpBanEvent e) {
	    fired.add(e.getIp());
	}
    }

    @Test
    void banKeepsThePlayerOutAfterARestartUntilUnban() throws Exception {
	// Both servers below read and write this folder, so the ban saved by the first must still
	// stand when the second starts.
	File dir = Files.createTempDirectory("cmi-ban").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    Events ev = new Events();
	    ts.server.getPluginManager().registerEvents(ev, CMI.getInstance());
	    // The ban both kicks Bob while he is online and fires one player ban event carrying
	    // "griefing".
	    assertTrue(run(ts, alex, "/cmi ban Bob griefing").contains("Bob got banned by Alex for: griefing"));
	    assertTrue(bob.getReceived().contains("Kicked: You are banned from this server!\nReason: griefing"), bob.getReceived().toString());
	    assertEquals(List.of("griefing"), ev.fired);
	    // A join refused by the ban returns null and logs the ban text on the console.
	    assertNull(ts.join("Bob"));
	    assertTrue(ts.console().contains("Bob lost connection: You are banned from this server!\nReason: griefing"), ts.console().toString());
	}
	// Second start on the same folder: Bob stays refused until the unban, and a second unban only
	// answers that he is not banned.
	try (TestServer ts = new TestServer(dir)) {
	    assertNull(ts.join("Bob"));
	    CraftPlayer alex = ts.join("Alex");
	    assertTrue(run(ts, alex, "/cmi banlist").contains("1. Bob - griefing   [X]"));
	    assertTrue(run(ts, alex, "/cmi checkban Bob").contains("Reason: griefing"));
	    assertEquals(List.of("Bob has been unbanned by Alex"), run(ts, alex, "/cmi unban Bob"));
	    assertNotNull(ts.join("Bob"));
	    assertEquals(List.of("Bob is not banned"), run(ts, alex, "/cmi unban Bob"));
	}
    }

    @Test
    void banRulesRefuseSelfUnknownBypassAndBadTimes() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer carl = ts.join("Carl");
	    CraftPlayer dave = ts.join("Dave");
	    ts.line("op Alex");
	    // Carl holds the bypass node, and Dave may tempban for at most 60 seconds, which the
	    // refusal below prints as "1m (60)".
	    carl.addAttachment(CMI.getInstance()).setPermission("cmi.command.ban.bypass", true);
	    dave.addAttachment(CMI.getInstance()).setPermission("cmi.command.tempban", true);
	    dave.addAttachment(CMI.getInstance()).setPermission("cmi.command.tempban.max.60", true);
	    assertEquals(List.of("You can't ban yourself"), run(ts, alex, "/cmi ban Alex"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi ban Zed"));
	    assertEquals(List.of("You can't ban this player"), run(ts, alex, "/cmi ban Carl"));
	    // A length of 0 is refused as a bad time before the bypass check shows.
	    assertEquals(List.of("Time is defined incorrectly"), run(ts, alex, "/cmi tempban Carl 0"));
	    assertEquals(List.of("You can't ban for longer than 1m (60)"), run(ts, dave, "/cmi tempban Carl 2h"));
	    assertTrue(ts.server.getPlayer("Carl") != null);
	    // With no "Name:" prefix the line runs from the console, which bans Carl despite his
	    // bypass node.
	    ts.line("cmi ban Carl");
	    assertNull(ts.server.getPlayer("Carl"), "the console bans bypass holders too");
	}
    }

    @Test
    void tempbanEndsAndCheckbanShowsTheTimeLeft() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer carl = ts.join("Carl");
	    ts.line("op Alex");
	    // The time left is formatted a moment after the ban is set, so "1h" can come out as 1h, 1h
	    // 1s or 59m 59s.
	    assertTrue(run(ts, alex, "/cmi tempban Carl 1h spam -s").stream().anyMatch(l -> l.matches("\\[Silent\\]Carl got tempbanned by Alex for: (1h|1h 1s|59m 59s) reason: spam")));
	    assertTrue(carl.getReceived().stream().anyMatch(l -> l.matches("(?s).*Reason: spam\nYou will be unbanned after (1h|1h 1s|59m 59s)")), carl.getReceived().toString());
	    // Without a name, checkban lists the active bans, and Carl's hour has already ticked below
	    // 60 minutes.
	    List<String> out = run(ts, alex, "/cmi checkban");
	    assertTrue(out.stream().anyMatch(l -> l.startsWith("1. Carl 59m")), out.toString());
	    // A second tempban of "1" replaces the hour, and 1100 ms later it has run out, so the join
	    // succeeds.
	    run(ts, alex, "/cmi tempban Carl 1");
	    Thread.sleep(1100);
	    assertNotNull(ts.join("Carl"), "a run out ban lets the player in");
	}
    }

    @Test
    void ipbanRefusesTheAddressAndIpbanlistListsIt() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Dan");
	    ts.line("op Alex");
	    Events ev = new Events();
	    ts.server.getPluginManager().registerEvents(ev, CMI.getInstance());
	    assertTrue(run(ts, alex, "/cmi tempipban 10.0.0.9 10m bots").contains("10.0.0.9 got temp ip banned for 10mby Alex: bots"));
	    assertTrue(run(ts, alex, "/cmi ipban Dan cheating").contains("Dan got ip banned by Alex for: cheating"));
	    // One entry per ban, in command order: the typed address first, then the reason
	    // "cheating".
	    assertEquals(List.of("10.0.0.9", "cheating"), ev.fired);
	    assertNull(ts.join("Eve"), "Eve shares Dan's address");
	    assertTrue(ts.console().contains("Eve lost connection: You are ip banned from this server!\nReason: cheating"), ts.console().toString());
	    List<String> out = run(ts, alex, "/cmi ipbanlist");
	    assertTrue(out.contains("1. 10.0.0.9 - bots   [X]") && out.contains("2. 127.0.0.1 - cheating   [X]"), out.toString());
	    // Without a time the command answers with its usage line.
	    assertTrue(run(ts, alex, "/cmi tempipban 10.0.0.8").get(0).startsWith("/cmi tempipban"), "no time shows the usage");
	    // Unban accepts a raw address, and the test then unbans Dan by name before Eve is let in.
	    assertEquals(List.of("127.0.0.1 has been unbanned by Alex"), run(ts, alex, "/cmi unban 127.0.0.1"));
	    run(ts, alex, "/cmi unban Dan");
	    assertNotNull(ts.join("Eve"));
	}
    }
}
