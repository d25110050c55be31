/*
 * Runs custom aliases and command aliases end to end through TestServer, checking what the console
 * or players receive. The first test starts a server once so it writes a default Alias.yml,
 * overwrites that file, then starts a second server on the same directory so the new aliases load.
 * The other two tests join players and check the built-in short commands, their permission gates,
 * and checkcommand's keyword search. Each server is closed by try-with-resources; only the shared
 * directory carries files from one run to the next.
 */
package com.Quarilor.CMI.Modules.Alias;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * Custom aliases from Alias.yml typed on the console, the commands' own aliases, and checkcommand.
 */
class AliasTest {

    @Test
    void consoleAliasRunsItsLinesWithArgumentsAndDelay() throws Exception {
	// A fresh temp directory is shared by both server runs, so the file written between them is
	// what the second server reads.
	File dir = Files.createTempDirectory("cmi-alias").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    String file = Files.readString(new File(dir, "plugins/CMI/Alias.yml").toPath());
	    assertTrue(file.contains("# Example:") && file.contains("CustomAlias: {}"), file);
	}
	// Written after the first server has closed: "ver" runs one line, while "both" runs version,
	// waits via delay! 1, then runs checkperm from the console with $1 replaced by the alias's
	// first argument.
	Files.writeString(new File(dir, "plugins/CMI/Alias.yml").toPath(), "CustomAlias:\n  ver:\n    Cmds:\n    - cmi version\n"
	    + "  both:\n    Cmds:\n    - cmi version\n    - delay! 1\n    - fromConsole! cmi checkperm $1\n");
	try (TestServer ts = new TestServer(dir)) {
	    ts.console().clear();
	    ts.line("ver");
	    TestServer.await(ts.console(), l -> l.equals("CMI: 1.0.0"));
	    ts.console().clear();
	    // The argument "haspermission" fills $1, so the last line becomes "cmi checkperm
	    // haspermission".
	    ts.line("both haspermission");
	    TestServer.await(ts.console(), l -> l.equals("CMI: 1.0.0"));
	    // Checked right after the version line: nothing from the delayed line may have arrived
	    // yet, which shows the delay holds back the lines after it.
	    assertTrue(ts.console().stream().noneMatch(l -> l.contains("cmi.command.haspermission")), ts.console().toString());
	    TestServer.await(ts.console(), l -> l.equals("1. cmi.command.haspermission.others"));
	    // "vers" is only a prefix of "ver", and getting Unknown command shows aliases match by
	    // whole name.
	    ts.line("vers");
	    TestServer.await(ts.console(), l -> l.startsWith("Unknown command"));
	}
    }

    @Test
    void commandsOwnAliasesRunTheirCommands() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    CraftPlayer carl = ts.join("Carl");
	    ts.line("op Alex");
	    // Carl is not op and gets only these three nodes, so every later refusal comes from a
	    // missing permission.
	    for (String one : List.of("cmi.command.reply", "cmi.command.msg", "cmi.command.cuff"))
		carl.addAttachment(CMI.getInstance(), one, true);
	    ts.line("Alex: /cmi msg Carl hello");
	    // /r answers the last player who messaged Carl, which is Alex.
	    ts.line("Carl: /r hi there");
	    assertTrue(alex.getReceived().contains("[Carl -> me] hi there"), alex.getReceived().toString());
	    // +creative:gmc, typed and run as the server command it is registered as
	    ts.line("Alex: /gmc");
	    assertEquals(GameMode.CREATIVE, alex.getGameMode());
	    alex.performCommand("gms");
	    assertEquals(GameMode.SURVIVAL, alex.getGameMode());
	    // !+false:uncuff asks for cmi.customalias.uncuff
	    ts.line("Alex: /cmi cuff Bob true");
	    carl.getReceived().clear();
	    ts.line("Carl: /uncuff Bob");
	    // get(0) is the refusal because the list was cleared just before.
	    assertEquals("You don't have permission!", carl.getReceived().get(0));
	    carl.addAttachment(CMI.getInstance(), "cmi.customalias.uncuff", true);
	    ts.line("Carl: /uncuff Bob");
	    assertTrue(carl.getReceived().contains("Bob uncuffed"), carl.getReceived().toString());
	}
    }

    @Test
    void checkcommandFindsCommandsByKeyword() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi checkcommand perm");
	    // The second page is asked with -p:2, and both pages land in the same list since it isn't
	    // cleared between them.
	    ts.line("Alex: /cmi checkcommand perm -p:2");
	    List<String> out = alex.getReceived();
	    assertTrue(out.stream().anyMatch(l -> l.matches("\\d+\\. checkperm .*")), out.toString());
	    assertTrue(out.stream().anyMatch(l -> l.matches("\\d+\\. haspermission .*")), out.toString());
	    assertTrue(out.stream().noneMatch(l -> l.contains("version")), out.toString());
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi checkcommand zzqq");
	    // A keyword with no match yields only the header line.
	    assertTrue(alex.getReceived().size() == 1 && alex.getReceived().get(0).startsWith("====="), alex.getReceived().toString());
	    ts.line("Bob: /cmi checkcommand perm");
	    assertTrue(bob.getReceived().contains("You don't have permission!"), bob.getReceived().toString());
	}
    }
}
