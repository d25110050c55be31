/*
 * Drives the money, balance, pay and baltop commands end to end on an in-process TestServer. Each
 * check compares the exact chat lines a player receives, or the balance held by the player
 * manager. Every test starts its own server, and the two that pass a directory open a second
 * server on that same folder, so what it shows can only come from what the first one saved. Pay is
 * confirmed by reading the ids of clickable raw messages out of RawMessageManager and running the
 * click command with the new id.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Modules.RawMessages.RawMessageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * money, balance, pay and baltop, run by an operator (Alex) and a player (Bob) who may pay.
 */
class EconomyCommandsTest {

    /**
     * Clears the player's received lines first, so the returned list holds only what this command
     * sent them. The "Name: " prefix makes the line go in as that player; lines without it, such
     * as "op Alex", run from the console.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    /**
     * Snapshots the ids of the clickable messages held in RawMessageManager's static field "map",
     * read by reflection; get(null) works because the field is static. The keys are copied into a
     * new set, so two snapshots can be diffed with removeAll without touching the manager's own
     * map.
     */
    private static Set<Long> clicks() throws Exception {
	Field f = RawMessageManager.class.getDeclaredField("map");
	f.setAccessible(true);
	return new HashSet<>(((Map<Long, ?>) f.get(null)).keySet());
    }

    @Test
    void moneyChangesBalancesThatStayAfterARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-money").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // Bob's earlier lines are cleared so only the notice from the give below is compared.
	    bob.getReceived().clear();
	    assertEquals(List.of("Bob new balance: $500.00"), run(ts, alex, "/cmi money give Bob 500"));
	    assertEquals(List.of("You received $500.00. Balance: $500.00"), bob.getReceived());
	    // A percentage on take is of the target's own balance: 10% of 500 is 50, which leaves 450.
	    assertEquals(List.of("Bob new balance: $450.00"), run(ts, alex, "/cmi money take Bob 10%"));
	    assertEquals(List.of("Alex new balance: $1,500.00"), run(ts, alex, "/cmi money set Alex 1.5k"));
	    assertEquals(List.of("Alex balance: $1,500.00"), run(ts, alex, "/cmi money"));
	    // 10% of Alex's $1,500.00.
	    assertEquals(List.of("Bob new balance: $600.00"), run(ts, alex, "/cmi money give Bob 10%[Alex]"));
	    // Brings Bob from 600 back down to 450, the value the restarted server must show.
	    run(ts, alex, "/cmi money take Bob 150");
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    assertEquals(List.of("Bob balance: $450.00"), run(ts, alex, "/cmi money Bob"));
	    assertEquals(List.of("Alex balance: $1,500.00"), run(ts, alex, "/cmi balance"));
	}
    }

    @Test
    void payMovesMoneyOnTheConfirmationClick() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    ts.line("cmi money set Alex 100");
	    Set<Long> before = clicks();
	    // Only the confirmation is sent here; no money moves until the click.
	    assertEquals(List.of("Click to confirm the $40.00 transfer to Bob [✔]"), run(ts, alex, "/cmi pay Bob 40"));
	    // The pay command registers exactly one new clickable message, and its id is the
	    // difference between the two snapshots.
	    Set<Long> added = clicks();
	    added.removeAll(before);
	    assertEquals(1, added.size());
	    bob.getReceived().clear();
	    // Running rmc with that id acts as the click and completes the transfer, taking Alex from
	    // 100 to 60.
	    assertEquals(List.of("You have sent $40.00 to Bob"), run(ts, alex, "/cmi rmc " + added.iterator().next()));
	    assertEquals(List.of("You got $40.00 from Alex. Balance: $40.00"), bob.getReceived());
	    assertEquals(60D, CMI.getInstance().getPlayerManager().getUser("Alex").getBalance());
	}
    }

    @Test
    void payAndMoneyRefuseWhatTheirRulesForbid() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // Bob is not an operator, so pay needs this permission, while money give stays forbidden
	    // to him.
	    bob.addAttachment(CMI.getInstance()).setPermission("cmi.command.pay", true);
	    ts.line("cmi money set Bob 10");
	    assertEquals(List.of("You don't have enough money"), run(ts, bob, "/cmi pay Alex 1000"));
	    assertEquals(List.of("You can't send money to yourself!"), run(ts, bob, "/cmi pay Bob 5"));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, bob, "/cmi pay Zed 5"));
	    // A negative amount gets no error line; the usage is shown, and its first line starts with
	    // the command.
	    assertTrue(run(ts, bob, "/cmi pay Alex -5").get(0).startsWith("/cmi pay"), "a negative amount shows the usage");
	    // 0.001 is below the default smallest payment of 0.01.
	    assertEquals(List.of("Number can't be less than 0.01!"), run(ts, bob, "/cmi pay Alex 0.001"));
	    assertEquals(List.of("You don't have permission!"), run(ts, bob, "/cmi money give Bob 5"));
	    assertTrue(run(ts, alex, "/cmi money give Bob abc").get(0).startsWith("/cmi money"), "no amount shows the usage");
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi money give Zed 5"));
	    // Bob still holds the 10 set above, so none of the refused commands moved money.
	    assertEquals(10D, CMI.getInstance().getPlayerManager().getUser("Bob").getBalance());
	}
    }

    @Test
    void baltopListsTheRichestFirstTenToAPage() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    // Eleven players join: P0 gets 5 and P1 to P10 get 10 to 100. P10 leads, and P0 falls to
	    // rank 11, ahead only of Alex at 0.
	    for (int i = 0; i <= 10; i++) {
		ts.join("P" + i);
		ts.line("cmi money set P" + i + " " + (i == 0 ? 5 : i * 10));
	    }
	    List<String> page = run(ts, alex, "/cmi baltop");
	    assertEquals("----- Balancetop -----", page.get(0));
	    assertEquals("1. P10: $100.00", page.get(1));
	    assertEquals("10. P1: $10.00", page.get(10));
	    // After the ten entries of the page comes the sender's own rank, here Alex at twelfth of
	    // twelve.
	    assertEquals("12. Alex: $0.00", page.get(11));
	    assertEquals(List.of("----- Balancetop -----", "11. P0: $5.00", "12. Alex: $0.00"), run(ts, alex, "/cmi baltop 2").subList(0, 3));
	}
    }

    @Test
    void worldGroupsKeepTheirOwnBalancesAndLimits() throws Exception {
	File dir = Files.createTempDirectory("cmi-groups").toFile();
	File folder = new File(dir, "plugins/CMI");
	folder.mkdirs();
	// The config is written before the server starts, so the nether group, with its starting
	// amount of 25 and smallest payment of 1, is loaded at startup.
	Files.writeString(new File(folder, "config.yml").toPath(),
	    "Economy:\n  WorldGroups:\n    nether:\n      Worlds: [world_nether]\n      StartingAmount: 25\n      MinimalPay: 1\n");
	try (TestServer ts = new TestServer(dir)) {
	    ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    CraftPlayer carl = ts.join("Carl");
	    bob.addAttachment(CMI.getInstance()).setPermission("cmi.command.pay", true);
	    bob.addAttachment(CMI.getInstance()).setPermission("cmi.command.balance", true);
	    bob.teleport(Bukkit.getWorld("world_nether").getSpawnLocation());
	    carl.teleport(Bukkit.getWorld("world_nether").getSpawnLocation());
	    assertEquals(List.of("Bob balance: $25.00"), run(ts, bob, "/cmi balance"));
	    // Alex stayed in the default world, outside Bob's group, so the payment is refused.
	    assertEquals(List.of("You can't send money between different world groups"), run(ts, bob, "/cmi pay Alex 5"));
	    // Carl shares Bob's group, so the group's minimum of 1 applies instead of the default
	    // 0.01.
	    assertEquals(List.of("Number can't be less than 1.0!"), run(ts, bob, "/cmi pay Carl 0.5"));
	    assertEquals(0D, CMI.getInstance().getPlayerManager().getUser("Alex").getBalance());
	}
    }
}
