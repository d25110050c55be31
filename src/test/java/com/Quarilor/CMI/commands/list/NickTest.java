/*
 * Drives a test server with lines typed by players and checks the replies, Bob's display name and
 * his scoreboard team after nick and nameplate commands. It then starts a second server on the
 * same temporary directory to check that both survive a restart. Every command goes through run,
 * so each returned list holds only the replies to that one line. The first server block closes
 * before the second opens, so the second sees only what the first left in dir.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;

/**
 * nick and nameplate set by Alex (operator) for Bob and by Bob for himself, kept over a restart.
 */
class NickTest {

    /**
     * The sender's list is cleared before the line is sent, so the returned list holds only this
     * command's replies. It is the player's live list, and later lines add to the same list.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void nickAndNamePlateStayAfterRestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-nick").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    assertEquals(List.of("NickName changed to Robert from Bob"), run(ts, alex, "/cmi nick &cRobert Bob"));
	    // The colour code &c becomes RED, and the display name always ends with RESET.
	    assertEquals(ChatColor.RED + "Robert" + ChatColor.RESET, bob.getDisplayName());
	    run(ts, bob, "hello");
	    // The chat goes out under the nick. Alex's list is read directly here because the run call
	    // above cleared only Bob's list.
	    assertTrue(alex.getReceived().contains("Robert: hello"), alex.getReceived().toString());
	    assertEquals(List.of("You have updated nameplate for Robert (Online)."), run(ts, alex, "/cmi nameplate Bob -pref:&a[VIP] -c:e"));
	    // The team is named after Bob's real name, not his nick.
	    Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("cmiBob");
	    assertEquals(ChatColor.GREEN + "[VIP]", team.getPrefix());
	    assertEquals(ChatColor.YELLOW, team.getColor());
	    // the rules, checked for Bob, who may only use the nick command: no other nick, no colours
	    bob.addAttachment(CMI.getInstance(), "cmi.command.nick", true);
	    assertEquals(List.of("You dont have permission to change into different nick. You can change only colors"), run(ts, bob, "/cmi nick Bobby"));
	    run(ts, bob, "/cmi nick &aBob");
	    assertEquals("Bob" + ChatColor.RESET, bob.getDisplayName());
	    bob.addAttachment(CMI.getInstance(), "cmi.command.nick.different", true);
	    assertEquals(List.of("You can't use this nick name"), run(ts, bob, "/cmi nick admin"));
	    assertEquals(List.of("Nick name is to short. Min 3 symbols"), run(ts, bob, "/cmi nick Bo"));
	    assertEquals(List.of("Nick name is already being used by another player"), run(ts, bob, "/cmi nick alex"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi nameplate Nobody -pref:x"));
	    // Sets the nick back to plain Robert, so after the restart the display name has no colour
	    // code.
	    run(ts, alex, "/cmi nick Robert Bob");
	}
	// The same dir is used, so Bob rejoining is enough to bring back both his nick and his team
	// prefix from what the first server saved.
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer bob = ts.join("Bob");
	    assertEquals("Robert" + ChatColor.RESET, bob.getDisplayName());
	    assertEquals(ChatColor.GREEN + "[VIP]", Bukkit.getScoreboardManager().getMainScoreboard().getTeam("cmiBob").getPrefix());
	}
    }
}
