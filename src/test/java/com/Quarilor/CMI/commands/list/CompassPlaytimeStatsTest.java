/*
 * Checks the boss bar compass, the playtime GUI and stats. The compass test places Alex and his
 * death place, fires a move event on the server thread and polls until the compass bar appears,
 * then toggles it off and on. The playtime test clicks through the GUI and restarts a server on
 * the same folder to read Bob's stored time back. The stats test sets Bob's statistics and reads
 * them both while he is online and after he has quit.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.BossBar.BossBarInfo;
import com.Quarilor.CMI.Modules.PlayTime.PlayTimeManager.PlaytimeRange;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

/**
 * togglecompass with the boss bar compass, cplaytime and stats, run by an operator (Alex).
 */
class CompassPlaytimeStatsTest {

    /**
     * Clears the player's inbox, types the line and returns that inbox.
     */
    private static List<String> run(TestServer ts, CraftPlayer who, String line) {
	who.getReceived().clear();
	ts.line(who.getName() + ": " + line);
	return who.getReceived();
    }

    /**
     * The compass bar is made off the command thread, so this waits up to 100 tries of 50 ms
     * (about 5 s) and returns null if it never shows.
     */
    private static BossBarInfo awaitCompass(CMIUser user) throws InterruptedException {
	for (int i = 0; i < 100 && user.getBossBar("CMICompass") == null; i++)
	    Thread.sleep(50);
	return user.getBossBar("CMICompass");
    }

    @Test
    void compassTurnsWithThePlayerUntilToggledOff() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    CMIUser user = CMI.getInstance().getPlayerManager().getUser(alex);
	    // North of the world spawn (the compass target), facing south, with the death place east.
	    Location loc = new Location(alex.getWorld(), 0.5, 64, -9.5, 0, 0);
	    user.setDeathLoc(new Location(alex.getWorld(), 20.5, 64, -9.5));
	    // The teleport and the move event run on the server thread, which updates the compass.
	    ts.server.runSync(() -> alex.teleport(loc));
	    PlayerMoveEvent move = new PlayerMoveEvent(alex, loc, loc);
	    ts.server.runSync(() -> ts.server.getPluginManager().callEvent(move));
	    assertEquals("N---|----\u2620---|----\u271A---|----W---|----", ChatColor.stripColor(awaitCompass(user).getBar().getTitle()));
	    assertTrue(user.getBossBar("CMICompass").getBar().getPlayers().contains(alex));

	    assertEquals(List.of("Boss bar compass got disabled"), run(ts, alex, "/cmi togglecompass"));
	    // The bar is removed by hand; after a move event and a wait it must not come back while
	    // the compass is off.
	    user.removeBossBar(user.getBossBar("CMICompass"));
	    Thread.sleep(250);
	    ts.server.runSync(() -> ts.server.getPluginManager().callEvent(new PlayerMoveEvent(alex, loc, loc)));
	    Thread.sleep(300);
	    assertNull(user.getBossBar("CMICompass"));
	    assertEquals(List.of("Boss bar compass got enabled"), run(ts, alex, "/cmi togglecompass"));
	    // An extra argument is not understood and answers with the usage line.
	    assertTrue(run(ts, alex, "/cmi togglecompass now").get(0).startsWith("/cmi togglecompass"));
	}
    }

    /**
     * Counts slots holding the given material, not item amounts.
     */
    private static int count(Inventory inv, Material mat) {
	int n = 0;
	for (int i = 0; i < inv.getSize(); i++)
	    if (inv.getItem(i) != null && inv.getItem(i).getType() == mat)
		n++;
	return n;
    }

    @Test
    void cplaytimeShowsRangesAndDaysKeptOverARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-cplaytime").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    // Lets some play time build up before the GUI is opened.
	    Thread.sleep(100);
	    run(ts, alex, "/cmi cplaytime");
	    Inventory top = alex.getOpenInventory().getTopInventory();
	    assertEquals("\u00A78Alex \u00A77playtime", alex.getOpenInventory().getTitle());
	    assertEquals("\u00A77Today", top.getItem(PlaytimeRange.today.getSlot()).getItemMeta().getDisplayName());
	    assertEquals("\u00A77Click for more details", top.getItem(PlaytimeRange.today.getSlot()).getItemMeta().getLore().get(1));
	    // Today's button opens the day hour by hour: only the current hour was played in.
	    ts.line("click Alex " + PlaytimeRange.today.getSlot());
	    top = alex.getOpenInventory().getTopInventory();
	    assertEquals(1, count(top, Material.GRAY_WOOL));
	    assertEquals(23, count(top, Material.BLACK_WOOL));
	    // After a click on slot 49 the top inventory's today slot must hold lime wool.
	    ts.line("click Alex 49");
	    assertEquals(Material.LIME_WOOL, alex.getOpenInventory().getTopInventory().getItem(PlaytimeRange.today.getSlot()).getType());
	    run(ts, alex, "/cmi cplaytime Bob week");
	    assertEquals("\u00A78Bob \u00A77playtime", alex.getOpenInventory().getTitle());
	    // The week view for Bob also has exactly one gray slot, for the only day he played.
	    assertEquals(1, count(alex.getOpenInventory().getTopInventory(), Material.GRAY_WOOL));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi cplaytime Zed"));
	}
	// Second start on the same folder: Bob's stored play time for today must be positive and equal
	// his total, since all of it came today.
	try (TestServer ts = new TestServer(dir)) {
	    CMIUser bob = CMI.getInstance().getPlayerManager().getUser("Bob");
	    long today = bob.getCMIPlayTime().getPlayTime(PlaytimeRange.today);
	    assertTrue(today > 0);
	    assertEquals(today, bob.getCMIPlayTime().getPlayTime(PlaytimeRange.total));
	}
    }

    @Test
    void statsOfAPlayerOnlineAndGone() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    // Damage is stored in tenths, so 125 shows as 12.50, and walking 200 cm plus swimming 50
	    // cm make 250 cm, shown as 2.50m.
	    bob.setStatistic(Statistic.MOB_KILLS, 4);
	    bob.setStatistic(Statistic.DAMAGE_DEALT, 125);
	    bob.setStatistic(Statistic.WALK_ONE_CM, 200);
	    bob.setStatistic(Statistic.SWIM_ONE_CM, 50);
	    // Copied, because the next run clears the live inbox this list would otherwise share.
	    List<String> lines = List.copyOf(run(ts, alex, "/cmi stats Bob"));
	    assertTrue(lines.contains("Kills Mob: 4 Player: 0"), lines.toString());
	    assertTrue(lines.contains("Damage Dealt: 12.50 Taken: 0.00"));
	    assertTrue(lines.contains("Total distance traveled: 2.50m"));
	    // Bob's statistics are read from his data once he has quit (the total distance only counts online).
	    ts.line("quit Bob");
	    // Only the fourth and fifth lines are compared, since the test expects them to match once
	    // Bob has quit.
	    assertEquals(lines.subList(3, 5), run(ts, alex, "/cmi stats Bob").subList(3, 5));
	    assertEquals(List.of("Can't find player with this name!"), run(ts, alex, "/cmi stats Zed"));
	    // Typed from the console without a name, the command shows its usage on the console.
	    ts.line("cmi stats");
	    assertTrue(ts.console().contains("/cmi stats (playerName)"));
	}
    }
}
