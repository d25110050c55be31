/*
 * Runs the jail module on a test server that loads its jail config from a temporary folder. A
 * prisoner is jailed through JailManager or the jail command. The server is then closed and
 * reopened on the same folder to show that the sentence is kept, and jaillist and unjail are
 * checked against the lines players receive. Cell 1 stands at x 105.5 and cell 2 at x 115.5.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Modules.Jail.JailManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * Jails from Jails.yml: prisoners kept in their cell across a restart, jail, jaillist and unjail.
 */
class JailCommandsTest {

    /**
     * Clears the player's received lines and sends the text as that player in the form "Name:
     * text". It returns the same live list, so check the result before the next call clears it.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void prisonerStaysInTheCellAfterARestartUntilUnjailed() throws Exception {
	// Both server runs share this one folder, which is what lets the second run find the jail
	// saved by the first.
	File dir = Files.createTempDirectory("cmi-jail").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    JailManager jm = CMI.getInstance().getJailManager();
	    // The lowercase name still finds the jail called Jail. Cell 2 is used, and 3600000 ms is
	    // one hour, which the next message shows as 1h.
	    assertTrue(jm.jail(CMI.getInstance().getPlayerManager().getUser("Bob"), jm.getByName("jail"), 2, 3600000L, "griefing"));
	    assertEquals("You have been jailed in Jail for 1h", bob.getReceived().get(bob.getReceived().size() - 1));
	    // Cell 2 sits at x 115.5.
	    assertEquals(115.5, bob.getLocation().getX());
	    // A jailed player's teleport away is refused, so teleport returns false.
	    assertFalse(bob.teleport(bob.getWorld().getSpawnLocation().add(100, 0, 0)), "no teleport out of the jail");
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    // In the second run Bob is moved back into cell 2 when he joins, because the sentence was
	    // saved.
	    assertEquals(115.5, bob.getLocation().getX(), "put back in the cell at login");
	    assertEquals(List.of("=========================================", "1. Jail Cells:2 Jailed:1"), run(ts, alex, "/cmi jaillist"));
	    // Naming the jail lists its cells one by one, with the single prisoner in cell 2.
	    assertEquals(List.of("=========================================", "1. Id:1 Jailed:0", "2. Id:2 Jailed:1"), run(ts, alex, "/cmi jaillist Jail"));
	    // The time counts on from the first run, so a little under an hour is left and it shows as
	    // 59m.
	    assertTrue(run(ts, alex, "/cmi jaillist Jail 2").get(1).startsWith("1. Bob release in 59m"), alex.getReceived().toString());
	    assertTrue(run(ts, alex, "/cmi jaillist Jail 7").get(0).startsWith("/cmi jaillist"), "an unknown cell shows the usage");
	    assertEquals(List.of("Bob has been released from jail by Alex"), run(ts, alex, "/cmi unjail Bob"));
	    assertEquals(List.of("You have been released from jail"), bob.getReceived().subList(bob.getReceived().size() - 1, bob.getReceived().size()));
	    // A released player is sent to the world spawn.
	    assertEquals(bob.getWorld().getSpawnLocation().getX(), bob.getLocation().getX());
	    // A second unjail finds him already free.
	    assertEquals(List.of("Bob is not jailed"), run(ts, alex, "/cmi unjail Bob"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi unjail Zed"));
	}
    }

    @Test
    void prisonerIsFreedWhenTheTimeRunsOut() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer bob = ts.join("Bob");
	    JailManager jm = CMI.getInstance().getJailManager();
	    // With no cell and no reason given, the 500 ms sentence picks a cell itself.
	    jm.jail(CMI.getInstance().getPlayerManager().getUser("Bob"), jm.getByName("Jail"), null, 500L, null);
	    // Both cells are empty, so the tie goes to cell 1 at x 105.5.
	    assertEquals(105.5, bob.getLocation().getX(), "the emptiest cell, the first of equals");
	    // Waits until the server's timer frees him once the 500 ms have passed.
	    TestServer.await(bob.getReceived(), "You have been released from jail"::equals);
	    assertFalse(CMI.getInstance().getPlayerManager().getUser("Bob").isJailed());
	}
    }

    @Test
    void jailCommandPutsPlayersInTheirCell() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // The words after the time form the reason and are kept whole.
	    assertEquals(List.of("Bob has been jailed in Jail for 30m by Alex"), run(ts, alex, "/cmi jail Bob jail 2 30m griefing the spawn"));
	    assertEquals(115.5, bob.getLocation().getX());
	    assertEquals("griefing the spawn", CMI.getInstance().getPlayerManager().getUser("Bob").getJailedReason());
	    assertEquals(List.of("Jail has no cell 7"), run(ts, alex, "/cmi jail Bob Jail 7"));
	    assertEquals(List.of("There is no jail named Prison"), run(ts, alex, "/cmi jail Bob Prison"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi jail Zed Jail"));
	    ts.line("quit Bob");
	    // Without a "Name:" prefix the line runs as the console, and Bob is offline at this point.
	    ts.line("cmi jail Bob Jail");
	    assertEquals(105.5, ts.join("Bob").getLocation().getX(), "an offline player is put in the emptiest cell when he comes");
	}
    }
}
