/*
 * Drives the hologram commands as chat lines typed by joined players, and checks the results two
 * ways: through each player's reply list and through the entity packets recorded on each player's
 * connection. run sends the line and returns the replies, shownTexts and box read the recorded
 * packets, and awaitShown and box poll, because the packets can arrive after the command returns.
 * The first test uses one temp directory for two TestServer blocks in a row, so the second start
 * reads back what the first one saved. Each block is closed before the next opens.
 */
package com.Quarilor.CMI.Modules.Holograms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.v1_15_R1.Packet;
import net.minecraft.server.v1_15_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_15_R1.PacketPlayOutSpawnEntityLiving;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * hologram and hologrampages: a hologram made, edited and paged, shown to the players near it
 * through the version adapter's packets, and kept in holograms.yml over a restart; a click on it
 * runs its commands.
 */
class HologramsTest {

    /**
     * The reply list is cleared first, so the list returned holds only what this line produced;
     * the "name: " prefix makes the server handle the line as typed by that player.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    /** The texts of the hologram lines the player's connection was sent, all packets so far. */
    private static String shownTexts(CraftPlayer player) throws Exception {
	StringBuilder sb = new StringBuilder();
	// The private field "b" is read by reflection, and its string form is appended one packet per
	// line; the checks search for text='...' fragments in it, so they depend on that string form.
	Field f = PacketPlayOutEntityMetadata.class.getDeclaredField("b");
	f.setAccessible(true);
	// Every packet sent since the player joined is scanned, not only recent ones, so a text once
	// sent stays found even after later packets.
	for (Packet<?> one : player.getHandle().playerConnection.getSentPackets())
	    if (one instanceof PacketPlayOutEntityMetadata)
		sb.append(f.get(one)).append('\n');
	return sb.toString();
    }

    /** Waits up to five seconds (shown lines are resent on the next tick) for the text to be sent. */
    private static void awaitShown(CraftPlayer player, String text) throws Exception {
	// Polls at most 100 times, 50 ms apart, about five seconds in all; the final assert passes the
	// whole sent text as its message, so a timeout shows what the client actually got.
	for (int i = 0; i < 100 && !shownTexts(player).contains("text='" + text + "'"); i++)
	    Thread.sleep(50);
	assertTrue(shownTexts(player).contains("text='" + text + "'"), shownTexts(player));
    }

    @Test
    void hologramIsMadeEditedPagedAndKept() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");

	    assertTrue(run(alex, "/cmi hologram new Info").contains("---- <Open settings gui> ----"));
	    run(alex, "/cmi hologram edittext Info add Hello");
	    run(alex, "/cmi hologram edittext Info add !nextpage!");
	    assertEquals(List.of("1. Hello  [X]", "2. !nextpage!  [X]", "3. Page two  [X]", "[+]"), run(alex, "/cmi hologram edittext Info add Page two"));
	    awaitShown(bob, "Hello");
	    // Bob was sent page one only, so nothing after the !nextpage! line has reached him yet.
	    assertFalse(shownTexts(bob).contains("text='Page two'"));

	    // Alex turns Bob's page; Alex still sees the first one.
	    run(alex, "/cmi hologrampages Info Bob next");
	    awaitShown(bob, "Page two");
	    // Pages are kept per player: Alex turned Bob's page, but Alex's own packets never carried
	    // the second page.
	    assertFalse(shownTexts(alex).contains("text='Page two'"));
	    // The lookup uses "info" for a hologram made as "Info", so names match regardless of case
	    // here; pages count from 1, so Bob on page two reads 2.
	    assertEquals(2, CMI.getInstance().getHologramManager().getByName("info").getPage(bob.getUniqueId()));

	    // Mistakes: a line that isn't there, an unknown hologram.
	    assertEquals("No such line, or the text is empty", run(alex, "/cmi hologram edittext Info remove 9").get(0));
	    // An unknown hologram name gets the usage line instead of an error.
	    assertEquals("/cmi hologrampages [holoName] (playerName) (next/prev/[pageNumber])", run(alex, "/cmi hologrampages Nothing").get(0));

	    run(alex, "/cmi hologram new Old");
	    run(alex, "/cmi hologram Old delete");
	    assertNull(CMI.getInstance().getHologramManager().getByName("Old"));
	}
	// A new server on the same directory: Info's three lines come back in order, marker included,
	// Old stays deleted, and the freshly joined Alex is sent page one.
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CMIHologram holo = CMI.getInstance().getHologramManager().getByName("Info");
	    assertEquals(List.of("Hello", "!nextpage!", "Page two"), holo.getLines());
	    assertNull(CMI.getInstance().getHologramManager().getByName("Old"));
	    awaitShown(alex, "Hello");
	}
    }

    /** The id of the last clickable box the player's client was sent, once it is there. */
    private static String box(CraftPlayer player) throws Exception {
	// Up to 100 passes, 50 ms apart; the loop's update step sleeps after each pass, and the loop
	// stops once a spawn packet was found. Each spawn packet overwrites box, so the last one in
	// the list wins, and the greedy pattern keeps only what follows its last " id ". If none
	// arrives, null is returned.
	String box = null;
	for (int i = 0; i < 100 && box == null; i++, Thread.sleep(50))
	    for (Packet<?> one : player.getHandle().playerConnection.getSentPackets())
		if (one instanceof PacketPlayOutSpawnEntityLiving)
		    box = one.toString().replaceAll(".* id ", "");
	return box;
    }

    @Test
    void clickOnItsBoxRunsTheCommandsForTheClicker() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    run(alex, "/cmi hologram new Door");
	    // The rightclick! prefix limits this command to right clicks, which is why the left click
	    // below runs nothing.
	    run(alex, "/cmi hologram editcommands Door add rightclick! cmi god");
	    String alexBox = box(alex);
	    String bobBox = box(bob);
	    // Replies from the setup are dropped, so the size check counts only what the clicks
	    // produce.
	    alex.getReceived().clear();
	    bob.getReceived().clear();

	    // A left click passes over the right click line; Bob's click on Alex's box runs nothing.
	    ts.line("useentity Alex " + alexBox + " left");
	    ts.line("useentity Bob " + alexBox + " right");
	    ts.line("useentity Alex " + alexBox + " right");
	    TestServer.await(alex.getReceived(), "You have set god to true for Alex (Online)."::equals);
	    // Exactly one message: the left click and Bob's click on Alex's box added nothing to
	    // Alex's list.
	    assertEquals(1, alex.getReceived().size());
	    assertTrue(bob.getReceived().isEmpty());
	    // Commands run as the clicker, who needs their permissions.
	    ts.line("useentity Bob " + bobBox + " right");
	    TestServer.await(bob.getReceived(), "You don't have permission!"::equals);
	}
    }

    @Test
    void guiMovesTheHologram() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    run(alex, "/cmi hologram new Sign");
	    CMIHologram holo = CMI.getInstance().getHologramManager().getByName("Sign");
	    double y = holo.getLocation().getY();
	    run(alex, "/cmi hologram Sign gui");
	    // Shift-left on slot 1 raises the hologram by 0.1, and the right click then lowers it by
	    // 0.01, giving y + 0.09; the 1e-9 tolerance absorbs double rounding.
	    ts.line("click Alex 1 shift_left");
	    assertEquals(y + 0.1, holo.getLocation().getY(), 1e-9);
	    ts.line("click Alex 1 right");
	    assertEquals(y + 0.09, holo.getLocation().getY(), 1e-9);
	}
    }
}
