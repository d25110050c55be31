/*
 * Covers seen, lastonline, whowas and checkaccount. The first two tests play on one folder, close
 * the server and start another on the same folder, so the answers must come from saved data. run
 * clears the player's inbox before typing the line and returns only the replies to it.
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
 * seen, lastonline, whowas with the names PreviousName records, and checkaccount.
 */
class AccountCommandsTest {

    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void seenAndLastonlineShowLogoffsKeptAfterARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-seen").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    ts.join("Alex");
	    ts.join("Bob");
	    ts.join("Carl");
	    // Carl quits first and Bob 20 ms later, so Bob's logoff is the more recent one.
	    ts.line("quit Carl");
	    Thread.sleep(20);
	    ts.line("quit Bob");
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    // The offline time is a number of seconds followed directly by sago.
	    assertTrue(run(ts, alex, "/cmi seen Bob").get(0).matches("Bob has been Offline since \\d+sago!"), alex.getReceived().toString());
	    assertTrue(run(ts, alex, "/cmi seen Alex").get(0).startsWith("Alex has been Online since"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi seen Zed"));
	    List<String> last = run(ts, alex, "/cmi lastonline");
	    // Index 0 is skipped as a header. Alex, who is online, comes first, then Bob, then Carl,
	    // matching the order of the logoffs above.
	    assertTrue(last.get(1).startsWith(" 1. Alex -> ") && last.get(2).startsWith(" 2. Bob -> ") && last.get(3).startsWith(" 3. Carl -> "), last.toString());
	}
    }

    @Test
    void whowasListsTheNamesRecordedAtLogin() throws Exception {
	File dir = Files.createTempDirectory("cmi-whowas").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    ts.join("Alex");
	    // Alex played as Alexander before: his first recorded name.
	    CMI.getInstance().getPlayerManager().getUser("Alex").getPreviousNames().clear();
	    CMI.getInstance().getPlayerManager().getUser("Alex").getPreviousNames().put("Alexander", 0L);
	    ts.line("quit Alex");
	    ts.join("Alex");
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    ts.line("Alex: /cmi whowas Alex");
	    // whowas answers later, so the test waits up to about 5 seconds for the second entry
	    // before checking the first.
	    TestServer.await(alex.getReceived(), l -> l.startsWith(" 2. Alex - "));
	    assertTrue(alex.getReceived().contains(" 1. Alexander - Original name"), alex.getReceived().toString());
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi whowas Zed");
	    TestServer.await(alex.getReceived(), "Can't find player with this name!"::equals);
	}
    }

    @Test
    void checkaccountFindsAccountsSharingAnAddress() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    // Alex and Bob join from the same address, so naming Bob lists that address with both
	    // accounts, each counted once.
	    assertEquals(List.of("=========================================", "1. 127.0.0.1: Alex(1) Bob(1) "), run(ts, alex, "/cmi checkaccount Bob"));
	    assertEquals("1. 127.0.0.1: Alex(1) Bob(1) ", run(ts, alex, "/cmi checkaccount 127.0.0.1").get(1));
	    // An address no one has used still gives the header and a numbered line, just with no
	    // names on it.
	    assertEquals(List.of("=========================================", "1. 10.0.0.9: "), run(ts, alex, "/cmi checkaccount 10.0.0.9"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi checkaccount Zed"));
	}
    }
}
