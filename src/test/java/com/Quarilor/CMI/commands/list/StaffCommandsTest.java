/*
 * Tests player notes, login alerts, help requests and staff chat. Operators Alex and Carl count as
 * staff and Bob is a plain player. Notes and alerts are set on one server and read on a second one
 * that shares its data folder. run clears the sender's messages, sends the line as that player and
 * returns the reply.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * note, alert, helpop and staffmsg, run by operators (Alex, Carl) and a plain player (Bob).
 */
class StaffCommandsTest {

    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void notesAreKeptAfterARestartAndRemovedById() throws Exception {
	File dir = Files.createTempDirectory("cmi-note").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // After the second add, the reply lists every note numbered from 1, each followed by X.
	    run(ts, alex, "/cmi note Bob add griefed spawn");
	    assertEquals(List.of("Added new note for player", "1. griefed spawn X", "2. 2nd warning X"), run(ts, alex, "/cmi note Bob add 2nd warning"));
	    // Bob has no operator rights, so he can't add notes.
	    assertEquals(List.of("You don't have permission!"), run(ts, bob, "/cmi note Alex add hi"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    // The notes survive the restart in the same order.
	    assertEquals(List.of("1. griefed spawn X", "2. 2nd warning X"), run(ts, alex, "/cmi note Bob"));
	    // An id past the end is reported, and the list is printed unchanged.
	    assertEquals(List.of("There is no saved notes by this id for player", "1. griefed spawn X", "2. 2nd warning X"), run(ts, alex, "/cmi note Bob remove 3"));
	    // Removing note 1 renumbers the rest, so 2nd warning becomes 1.
	    assertEquals(List.of("Removed note for player", "1. 2nd warning X"), run(ts, alex, "/cmi note Bob remove 1"));
	    // clear replies with nothing, and a later list reports no notes.
	    assertEquals(List.of(), run(ts, alex, "/cmi note Bob clear"));
	    assertEquals(List.of("There is no saved notes for player"), run(ts, alex, "/cmi note Bob list"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi note Zed list"));
	}
    }

    @Test
    void alertTellsStaffOnceWhenTheAlertedPlayerLogsInAfterARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-alert").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    // An alert can't be set on a player who is online.
	    assertEquals(List.of("Bob already online"), run(ts, alex, "/cmi alert Bob"));
	    ts.line("quit Bob");
	    // Once Bob has quit, the alert is stored with its reason.
	    assertEquals(List.of("Alert message will be sent to all administrators, if Bob join's in next 24Hours"), run(ts, alex, "/cmi alert Bob stole diamonds"));
	    // Only the first reply line is checked for an unknown name.
	    assertEquals("Can't find player with this name!", run(ts, alex, "/cmi alert Zed").get(0));
	}
	try (TestServer ts = new TestServer(dir)) {
	    // Alex joins first so he is online to be told when Bob logs in.
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    assertTrue(alex.getReceived().contains("!Alert!******** Bob just logged in! *******!Alert!"), alex.getReceived().toString());
	    assertTrue(alex.getReceived().contains("Alert reason: stole diamonds"));
	    ts.line("quit Bob");
	    alex.getReceived().clear();
	    // A second login after the alert fired produces no alert.
	    ts.join("Bob");
	    assertFalse(alex.getReceived().toString().contains("Alert"), "an alert is given once");
	    ts.line("quit Bob");
	    // The first call's reply is not checked. The second reports that Bob was removed from the
	    // list.
	    run(ts, alex, "/cmi alert Bob");
	    assertEquals(List.of("Bob removed from alert list"), run(ts, alex, "/cmi alert Bob"));
	}
    }

    @Test
    void helpopAndStaffmsgReachOnlyStaff() throws Exception {
	try (TestServer ts = new TestServer()) {
	    // The console asks with nobody online, so the no-staff message comes back.
	    ts.line("cmi helpop anyone?");
	    assertTrue(ts.console().contains("[Help]There are no staff members currently online, try later"));
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    CraftPlayer carl = ts.join("Carl");
	    ts.line("op Alex");
	    ts.line("op Carl");
	    // Clearing after the joins leaves only the help and staff traffic in the lists.
	    carl.getReceived().clear();
	    bob.getReceived().clear();
	    // Alex gets his own message plus the confirmation, the other operator Carl gets the
	    // message, and Bob gets nothing.
	    assertEquals(List.of("[Help][Alex] need help", "[Help]Your question was submitted to online staff"), run(ts, alex, "/cmi helpop need help"));
	    assertEquals(List.of("[Help][Alex] need help"), carl.getReceived());
	    assertEquals(List.of(), bob.getReceived());

	    carl.getReceived().clear();
	    assertEquals(List.of("[Staff][Alex] see www.example.com now"), run(ts, alex, "/cmi staffmsg see www.example.com now"));
	    assertEquals(List.of("[Staff][Alex] see www.example.com now"), carl.getReceived());
	    assertEquals(List.of(), bob.getReceived());

	    // toggle turns Alex's plain chat into staff chat. Chat delivery is awaited because Bukkit
	    // chat events can run off the main thread.
	    run(ts, alex, "/cmi staffmsg toggle");
	    carl.getReceived().clear();
	    run(ts, alex, "secret plan");
	    TestServer.await(carl.getReceived(), "[Staff][Alex] secret plan"::equals);
	    assertFalse(bob.getReceived().toString().contains("secret"));
	    // off returns Alex's chat to public, so he sees his own line in normal chat form.
	    assertEquals(List.of("Toggled off Persistent staff chat"), run(ts, alex, "/cmi staffmsg off"));
	    assertTrue(run(ts, alex, "public again").contains("Alex: public again"));
	}
    }
}
