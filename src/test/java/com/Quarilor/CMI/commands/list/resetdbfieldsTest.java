/*
 * Checks resetdbfields on the console: clearing one field for one named player or for all players,
 * unknown field and player names, and that the cleared values are still gone after a restart on
 * the same directory. Players quit before the server closes so their data is stored, and the
 * second server reads it back through the player manager.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class resetdbfieldsTest {

    /**
     * Clears the console log, runs the line as the console, and returns that same live log.
     */
    private static List<String> console(TestServer ts, String line) {
	ts.console().clear();
	ts.line(line);
	return ts.console();
    }

    @Test
    void resetsAColumnForOneOrAllAndTheResetIsKeptAfterARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-resetdb").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("Alex: /cmi note Bob add rude");
	    ts.line("Alex: /cmi note Alex add nice");
	    ts.line("Alex: /cmi sethome h1");
	    // Only Bob's notes are cleared, so Alex keeps his one note.
	    assertEquals(List.of("Updated 1 players"), console(ts, "cmi resetdbfields notes -p:Bob"));
	    // Only Alex has a home in "world", so one player is updated.
	    assertEquals(List.of("Updated 1 players"), console(ts, "cmi resetdbfields Homes -w:world"));
	    assertEquals(List.of("Cant find field by this name"), console(ts, "cmi resetdbfields nothing").subList(0, 1));
	    // An unknown player name gives the usage line.
	    assertTrue(console(ts, "cmi resetdbfields notes -p:Zed").get(0).startsWith("/cmi resetdbfields"));
	    ts.line("quit Alex");
	    ts.line("quit Bob");
	}
	try (TestServer ts = new TestServer(dir)) {
	    assertTrue(CMI.getInstance().getPlayerManager().getUser("Bob").getNotes().isEmpty());
	    assertEquals(1, CMI.getInstance().getPlayerManager().getUser("Alex").getNotes().size());
	    assertTrue(CMI.getInstance().getPlayerManager().getUser("Alex").getHomes().isEmpty());
	}
    }
}
