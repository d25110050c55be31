/*
 * Sends mail between Alex, made operator, and Bob on one server. A second server on the same
 * folder then shows that the stored mail is listed, cleared and read from the console. Replies
 * come from the lines each player received, and the notice of new mail from Bob's action bar and
 * the effects he has seen.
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
 * mail and mailall between Alex (operator) and Bob, kept over a restart.
 */
class MailTest {

    /**
     * Clears and returns the live received list, so read it before the next call.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void mailIsKeptAndListedAfterRestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-mail").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    assertEquals(List.of("Mail sent to Bob"), run(ts, alex, "/cmi mail send Bob see you at noon"));
	    // Delivery tells the online receiver with an action bar line and a note block sound.
	    assertEquals("You received mail from Alex", bob.getActionBar());
	    assertTrue(bob.getEffectsSeen().contains("SOUND BLOCK_NOTE_BLOCK_PLING"));
	    assertEquals(List.of("Sent 1 mail(s)"), run(ts, alex, "/cmi mailall send server news"));
	    // an unknown player, and a send without text
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi mail send Nobody hi"));
	    // A send without text shows the usage line.
	    assertTrue(run(ts, alex, "/cmi mail send Bob").get(0).startsWith("/cmi mail [send/clear/read]"));
	    // Bob has no permission to read, mailall without an action shows the usage
	    assertEquals(List.of("You don't have permission!"), run(ts, bob, "/cmi mail"));
	    assertTrue(run(ts, alex, "/cmi mailall hi").get(0).startsWith("/cmi mailall"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer bob = ts.join("Bob");
	    // Bob is no operator, so reading needs both the command permission and the read
	    // permission. Without them he was refused in the first run.
	    bob.addAttachment(CMI.getInstance(), "cmi.command.mail", true);
	    bob.addAttachment(CMI.getInstance(), "cmi.command.mail.read", true);
	    List<String> out = run(ts, bob, "/cmi mail");
	    // Mail is listed in the order it arrived, numbered from 1.
	    assertTrue(out.contains("1. Alex: see you at noon  [X]"), out.toString());
	    assertTrue(out.contains("2. Alex: server news  [X]"), out.toString());
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    // mailall clear removes both stored mails.
	    assertEquals(List.of("2 mail(s) have been removed"), run(ts, alex, "/cmi mailall clear"));
	    assertEquals(List.of("You have no mail"), run(ts, bob, "/cmi mail"));
	    run(ts, alex, "/cmi mail send Bob see example.com");
	    // The console log is cleared so that only the output of the read is checked.
	    ts.console().clear();
	    // Run from the console, read takes the name of the player whose mail is shown.
	    ts.line("cmi mail read Bob");
	    assertTrue(ts.console().stream().anyMatch(l -> l.contains("example.com")), ts.console().toString());
	}
    }
}
