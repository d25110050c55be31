/*
 * Changes Bob's play time, user meta, votes, statistics and play-time rewards as the operator
 * Alex, then checks the replies. Where a check needs it, a second server on the same directory is
 * used to prove the values were saved. run clears the sender's messages first, so each returned
 * list holds one command's replies. The reward test writes its own PlayTimeRewards.yml before the
 * server starts, so the plugin loads those rewards and not its defaults.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

/**
 * playtime, editplaytime, playtimetop, statsedit, usermeta, voteedit and prewards, run by an operator (Alex)
 * on Bob.
 */
class PlayerDataCommandsTest {

    /**
     * The list is cleared before sending, so the returned list is the live received list holding
     * only replies to this line.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void playTimeMetaAndVotesAreKeptOverARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-ptime").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    // The time 1h is stored as 3600 seconds, added to Bob's starting 0.
	    assertEquals(List.of("Changed from 0 to 3600"), run(ts, alex, "/cmi editplaytime Bob add 1h"));
	    assertEquals(List.of("Added meta for Bob with key as color and value as red"), run(ts, alex, "/cmi usermeta Bob add color red"));
	    // No lvl key exists yet, so incrementing by +2 starts from nothing and gives 2. The list
	    // after the restart shows this value as 2.0.
	    run(ts, alex, "/cmi usermeta Bob increment lvl +2");
	    assertEquals(List.of("Votes was set to 5 for Bob (Online)."), run(ts, alex, "/cmi voteedit Bob add 5"));
	    // The trigger counts as one more vote: 5 + 1 gives the 6 checked after the restart.
	    run(ts, alex, "/cmi voteedit Bob trigger");
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    // Only the second reply line is checked, since that is where the total play time appears.
	    assertTrue(run(ts, alex, "/cmi playtime Bob").get(1).startsWith("* Total play time: 1h"));
	    // Entries come back in the order they were added, after a separator line, and numbers show
	    // as decimals.
	    assertEquals(List.of("=========================================", "1. color: red    [X]", "2. lvl: 2.0    [X]"), run(ts, alex, "/cmi usermeta Bob list"));
	    assertEquals(List.of("Bob has 6 votes"), run(ts, alex, "/cmi voteedit Bob"));
	    run(ts, alex, "/cmi usermeta Bob remove color");
	    // After color is removed, lvl moves up to number 1.
	    assertEquals("1. lvl: 2.0    [X]", run(ts, alex, "/cmi usermeta Bob list").get(1));
	}
    }

    @Test
    void playtimeTopRanksAfterLoadingAndStatsEditChecksItsInput() throws Exception {
	// Without a directory the server starts from fresh data, so the first playtimetop finds
	// nothing loaded.
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    run(ts, alex, "/cmi editplaytime Bob set 2h");
	    // The first call only starts the scan. The ranking arrives later and is awaited below.
	    assertEquals("Data is not loaded yet. Scan process will start and you will get result after its finished", run(ts, alex, "/cmi playtimetop").get(0));
	    // Bob's 2h ranks him above Alex's 0s.
	    TestServer.await(alex.getReceived(), "1. Bob - 2h"::equals);
	    assertTrue(alex.getReceived().contains("2. Alex - 0s"));
	    assertEquals(List.of("Bob is in 1 place"), run(ts, alex, "/cmi playtimetop Bob"));

	    run(ts, alex, "/cmi statsedit Bob set kill_entity zombie 3");
	    assertEquals(3, bob.getStatistic(Statistic.KILL_ENTITY, EntityType.ZOMBIE));
	    // kill_entity needs an entity type, and here the value 3 sits where the type should be.
	    assertEquals(List.of("This statistic requires defined Entity subtype"), run(ts, alex, "/cmi statsedit Bob add kill_entity 3"));
	    // No action word is given, yet the value still changes. Starting from 0, a value of 5
	    // gives 5.
	    assertEquals(List.of("Changed from 0 to 5 value for Mine Block (stone)"), run(ts, alex, "/cmi statsedit Bob mine_block stone 5"));
	    assertEquals(List.of("Changed from 0 to 2 value for Drop (diamond)"), run(ts, alex, "/cmi statsedit Bob drop diamond 2"));
	    assertEquals(5, bob.getStatistic(Statistic.MINE_BLOCK, Material.STONE));
	    // The same diamond that drop accepts is refused under mine_block.
	    assertEquals(List.of("Can't set this type of statistics"), run(ts, alex, "/cmi statsedit Bob mine_block diamond 1"));
	    assertEquals(List.of("Use numbers!"), run(ts, alex, "/cmi editplaytime Bob add soon"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi usermeta Zed list"));
	    // Bob is not an operator, so he cannot edit Alex's votes.
	    assertEquals(List.of("You don't have permission!"), run(ts, bob, "/cmi voteedit Alex add 1"));
	}
    }

    @Test
    void prewardsClaimsByHandAndAutoClaimsAndKeepsClaimsOverARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-prewards").toFile();
	File cfg = new File(dir, "plugins/CMI/PlayTimeRewards.yml");
	cfg.getParentFile().mkdirs();
	// The rewards are an hourly repeating reward, a one-time reward at 1h claimed by hand, and a
	// one-time reward at 2h that is claimed automatically. A check interval of 1 lets the
	// auto-claim fire quickly.
	Files.writeString(cfg.toPath(), String.join("\n", "Settings:", "  CheckInterval: 1", "Repeating:", "  hourly:", "    PayEvery: 1h",
	    "    Commands: ['cmi feed [playerName]']", "OneTime:", "  firsthour:", "    PayFor: 1h", "    Commands: ['cmi exp [playerName] add 100']",
	    "  bonus:", "    PayFor: 2h", "    AutoClaim: true", "    Commands: ['cmi maxhp [playerName] set 40']", ""));
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // The rewards check may already have counted Bob's first second.
	    assertTrue(run(ts, alex, "/cmi prewards Bob").get(1).matches("1\\. hourly reward in (1h|59m 59s)"));
	    // This brings Bob to 2h30m, past both one-time thresholds, and he has two unclaimed hourly
	    // rewards.
	    run(ts, alex, "/cmi editplaytime Bob add 2h30m");
	    bob.getReceived().clear();
	    run(ts, alex, "/cmi prewards Bob -c:firsthour");
	    // The firsthour command adds 100 exp, which comes to level 7.
	    assertEquals(7, bob.getLevel());
	    // bonus needs no claim. Its max HP command runs once Bob's time passes 2h.
	    TestServer.await(bob.getReceived(), "Your max HP was set to 40.0 by Server."::equals);
	    TestServer.awaitBar(bob, one -> one.endsWith("You have unclaimed rewards waiting for you! /prewards"));
	    // A second claim of firsthour gets only the usage line, and Bob's level stays at 7, so a
	    // one-time reward pays once.
	    assertEquals("/cmi prewards (playerName)", run(ts, alex, "/cmi prewards Bob -c:firsthour").get(0));
	    assertEquals(7, bob.getLevel());
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    // Bob's play statistic is kept in his data file, so the seconds he played since he joined again count too.
	    List<String> lines = run(ts, alex, "/cmi prewards Bob");
	    assertEquals(3, lines.size());
	    // Bob has played 2h30m plus a few seconds, and the next hourly reward is at 3h, which
	    // leaves 29m 5Xs. The rewards at 1h and 2h are still unclaimed, which gives x2.
	    assertTrue(lines.get(1).matches("1\\. hourly reward in 29m 5\\ds Claim\\(x2\\)!"), lines.get(1));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi prewards Zed"));
	}
    }
}
