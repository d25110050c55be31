/*
 * Moves Bob through the starting ranks as the operator Alex, meeting each rank's needs with money,
 * votes, a jump statistic, exp or items. It checks the rank, the cost taken and the command run. A
 * second server on the same directory shows that the rank was saved and that a rank needing
 * another rank refuses a player without it. run clears the sender's messages first, so each list
 * holds only one command's replies.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Containers.CMIUser;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * rankup, rankdown, rankinfo and ranklist with the ranks Ranks.yml starts with (Soldier, then
 * Sergeant, then Captain or Knight), run by an operator (Alex) on Bob.
 */
class RankCommandsTest {

    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void ranksGoUpAndDownAndAreKept() throws Exception {
	File dir = Files.createTempDirectory("cmi-ranks").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // The player's current rank is marked with + signs.
	    assertEquals(List.of("1. +Soldier+", "2. Sergeant", "3. Captain", "4. Knight"), run(ts, alex, "/cmi ranklist"));
	    // Bob misses what Sergeant needs, so rankup shows it.
	    assertEquals(List.of(" Bob current rank: Soldier", " ------ Sergeant  ------", " Money: 0/100", " Votes: 0/1", " Jump: 0/1", " " + "|".repeat(100),
		" Next ranks: Captain, Knight", "========================================="), run(ts, alex, "/cmi rankup Bob"));
	    ts.line("cmi money give Bob 150");
	    ts.line("cmi voteedit Bob add 1");
	    bob.setStatistic(Statistic.JUMP, 1);
	    // Food is lowered so that Sergeant's command, which brings it back to 20, can be seen.
	    bob.setFoodLevel(5);
	    run(ts, alex, "/cmi rankup Bob");
	    CMIUser user = CMI.getInstance().getPlayerManager().getUser(bob);
	    assertEquals("Sergeant", user.getRank().getName());
	    assertTrue(bob.getReceived().contains("Ranked up to Sergeant"));
	    // Its cost is taken and its command run.
	    assertEquals(50, user.getBalance());
	    assertEquals(20, bob.getFoodLevel());

	    // Captain waits for a confirmation.
	    bob.giveExp(100);
	    assertEquals(List.of("Click me to confirm rankup to Captain"), run(ts, alex, "/cmi rankup Bob Captain"));
	    assertEquals("Sergeant", user.getRank().getName());
	    run(ts, alex, "/cmi rankup Bob Captain confirm");
	    assertEquals("Captain", user.getRank().getName());
	    // rankdown with no target also asks for confirmation before moving down.
	    assertEquals(List.of("Click me to confirm rankdown to Sergeant"), run(ts, alex, "/cmi rankdown Bob"));
	    assertEquals(List.of("Ranked down to Sergeant"), run(ts, alex, "/cmi rankdown Bob Sergeant confirm"));
	    assertTrue(run(ts, alex, "/cmi rankinfo Bob").contains(" Next ranks: Captain, Knight"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    assertEquals("Sergeant", CMI.getInstance().getPlayerManager().getUser("Bob").getRank().getName());
	    // Alex meets what Sergeant and Knight need, but only a Sergeant can go on to Knight.
	    ts.line("cmi money give Alex 100");
	    ts.line("cmi voteedit Alex add 1");
	    alex.setStatistic(Statistic.JUMP, 1);
	    alex.getInventory().addItem(new ItemStack(Material.DIAMOND, 2));
	    assertEquals(List.of(" You cant rankup to this rank. It requires you to have Sergeant rank(`s)"), run(ts, alex, "/cmi rankup Alex Knight"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi rankup Zed"));
	    // Alex is still on the first rank, so there is nothing below it.
	    assertEquals(List.of("Can't find any previous ranks"), run(ts, alex, "/cmi rankdown Alex"));
	}
    }
}
