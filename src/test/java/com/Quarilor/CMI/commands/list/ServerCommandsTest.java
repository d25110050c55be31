/*
 * Checks the server-information commands for tick rate, world status, message of the day and the
 * server list. Each test starts its own server. The shared run helper clears a player's received
 * messages, sends the line as that player and returns the same list, so it holds only the reply.
 * setmotd runs on two servers that share one data folder, which shows that the motd is saved.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * tps, status, setmotd and serverlist.
 */
class ServerCommandsTest {

    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void tpsMeasuresTheMainThreadsTicks() throws Exception {
	try (TestServer ts = new TestServer()) {
	    // Gives the main thread 1.5 s of ticks so the averages have samples to report.
	    Thread.sleep(1500);
	    ts.line("cmi tps");
	    String line = TestServer.await(ts.console(), l -> l.startsWith("TPS: "));
	    // Everything except digits, dots and spaces is removed and the rest is split on runs of
	    // spaces. Exactly five figures must remain, each above 15 and at most 20.
	    String[] figures = line.replaceAll("[^0-9. ]", "").trim().split("\\s+");
	    assertEquals(5, figures.length, line);
	    for (String one : figures)
		assertTrue(Double.parseDouble(one) > 15 && Double.parseDouble(one) <= 20, line);
	}
    }

    @Test
    void statusListsEveryWorldWithItsPlayers() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi status");
	    // Waiting for the third world's line ensures the whole listing has arrived before the
	    // first world's line is checked. That line counts Alex and Bob as its 2 entities and 2
	    // players.
	    TestServer.await(alex.getReceived(), l -> l.startsWith(" 3. world_the_end "));
	    assertTrue(alex.getReceived().contains(" 1. world 0 Chunks 2 Entities 0 tiles 2 players"), alex.getReceived().toString());
	    TestServer.await(alex.getReceived(), l -> l.startsWith(" TPS: "));
	    TestServer.await(alex.getReceived(), l -> l.startsWith(" Cpu usage: "));
	}
    }

    @Test
    void setmotdChangesTheMotdAndKeepsItAfterARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-motd").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    // -s makes the reply silent, with no header line, and the flag itself is left out of the
	    // motd text.
	    assertEquals(List.of("Hi there"), run(ts, alex, "/cmi setmotd Hi -s there"), "silent leaves out the header and the -s");
	    // &a becomes the § colour code and the literal backslash-n in the command becomes a
	    // newline. The reply shows each motd line on its own.
	    assertEquals(List.of("Changed motd to:", "Hello", "World"), run(ts, alex, "/cmi setmotd &aHello\\nWorld"));
	    assertEquals("\u00a7aHello\nWorld", Bukkit.getMotd());
	    ts.console().clear();
	    // A bare console line is run as the console. With no text the command prints its usage
	    // first.
	    ts.line("cmi setmotd");
	    assertTrue(ts.console().get(0).startsWith("/cmi setmotd"), "no motd shows the usage");
	}
	// A second server on the same folder must load the saved motd.
	try (TestServer ts = new TestServer(dir)) {
	    assertEquals("\u00a7aHello\nWorld", Bukkit.getMotd());
	}
    }

    @Test
    void serverlistShowsThisServerWithItsPlayers() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    // The 2 is Alex and Bob, the only players online.
	    assertEquals(List.of("=========================================", "1. server 2/20"), run(ts, alex, "/cmi serverlist"));
	}
    }
}
