/*
 * Covers the home commands by typing them as joined players and comparing the full list of
 * replies. The players are not op: allow grants single permission nodes through attachments owned
 * by the plugin, and put moves a player to a block centre at height 64 in the first world, so
 * where they arrive can be checked by X alone. The first test restarts on the same directory to
 * show that homes and the teleport toggle are kept. The GUI test writes config.yml before the
 * start, so the homes GUI is on from the plugin's enable.
 */
package com.Quarilor.CMI.Modules.Homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * sethome, home, homes and removehome; Bob and Carl hold only the nodes given to them.
 */
class HomesTest {

    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    /**
     * Each node gets its own attachment set to true; nothing is revoked while the server runs.
     */
    private static void allow(CraftPlayer who, String... nodes) {
	for (String one : nodes)
	    who.addAttachment(CMI.getInstance(), one, true);
    }

    /**
     * The 0.5 centres the player on the block, so put(bob, 10, 10) leaves X at 10.5, the value the
     * later checks compare with a 0.01 tolerance.
     */
    private static void put(CraftPlayer who, int x, int z) {
	World w = Bukkit.getWorlds().get(0);
	who.teleport(new Location(w, x + 0.5, 64, z + 0.5));
    }

    @Test
    void homesAreSetVisitedListedRemovedAndKept() throws Exception {
	File dir;
	try (TestServer ts = new TestServer()) {
	    // The default constructor picks its own directory; it is kept so the second server reopens
	    // the same data.
	    dir = ts.getDir();
	    CraftPlayer bob = ts.join("Bob");
	    CraftPlayer carl = ts.join("Carl");
	    allow(bob, "cmi.command.sethome", "cmi.command.home", "cmi.command.homes", "cmi.command.removehome", "cmi.command.tptoggle");
	    allow(carl, "cmi.command.home", "cmi.command.home.others");

	    put(bob, 10, 10);
	    assertEquals(List.of("You correctly created the home with name of base!"), run(bob, "/cmi sethome base"));
	    // Without a sethome.N node Bob is held to one home, so the second is refused until
	    // sethome.3 is granted.
	    assertEquals(List.of("You have reached max sethome limit"), run(bob, "/cmi sethome other"));
	    allow(bob, "cmi.command.sethome.3");
	    put(bob, 20, 20);
	    assertEquals(List.of("You correctly created the home with name of secret! (private)"), run(bob, "/cmi sethome secret -p"));
	    assertEquals(List.of("Invalid name"), run(bob, "/cmi sethome b@d"));
	    assertEquals(List.of("Homes: base, secret"), run(bob, "/cmi homes"));

	    assertEquals(List.of("Teleported to home: base"), run(bob, "/cmi home base"));
	    assertEquals(10.5, bob.getLocation().getX(), 0.01);
	    // Carl holds home.others, but the home made with -p refuses him; the public base still
	    // takes him to X 10.5.
	    assertEquals(List.of("This home location is private!"), run(carl, "/cmi home secret Bob"));
	    run(carl, "/cmi home base Bob");
	    assertEquals(10.5, carl.getLocation().getX(), 0.01);

	    assertEquals(List.of("Home (base) removed"), run(bob, "/cmi removehome base"));
	    // A name that does not exist answers with the homes still left instead of an error.
	    assertEquals(List.of("Homes: secret"), run(bob, "/cmi removehome nothing"));
	    // The toggle is switched on here so the restart can show it was saved.
	    run(bob, "/cmi tptoggle");
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer bob = ts.join("Bob");
	    allow(bob, "cmi.command.homes");
	    assertEquals(List.of("Homes: secret"), run(bob, "/cmi homes"));
	    assertTrue(CMI.getInstance().getPlayerManager().getUser(bob).isTeleportToggled());
	}
    }

    @Test
    void singleHomeIsUsedWithoutANameAndCoolsDown() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer bob = ts.join("Bob");
	    allow(bob, "cmi.command.sethome", "cmi.command.home");
	    put(bob, 30, 30);
	    // With no name the home is called "home", as the teleport reply below shows.
	    run(bob, "/cmi sethome");
	    // The cooldown is put straight into the loaded config map after sethome, so only the home
	    // command is limited, with a value of 60.
	    CMI.getInstance().getConfigManager().getCooldowns().put("cmi home", 60);
	    put(bob, 0, 0);
	    assertEquals(List.of("Teleported to home: home"), run(bob, "/cmi home"));
	    assertEquals(30.5, bob.getLocation().getX(), 0.01);
	    put(bob, 0, 0);
	    // The second call falls within the cooldown: it is refused, and Bob stays at X 0.5.
	    assertTrue(run(bob, "/cmi home").get(0).startsWith("You can use this command again in "), bob.getReceived().toString());
	    assertEquals(0.5, bob.getLocation().getX(), 0.01);
	}
    }

    @Test
    void homesGuiPlacesHomesBySlotAndTeleportsOnClick() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	new File(dir, "plugins/CMI").mkdirs();
	Files.writeString(new File(dir, "plugins/CMI/config.yml").toPath(), "Homes:\n  Gui: true\n");
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer bob = ts.join("Bob");
	    allow(bob, "cmi.command.sethome", "cmi.command.sethome.3", "cmi.command.home", "cmi.command.homes");
	    put(bob, 10, 10);
	    run(bob, "/cmi sethome base");
	    put(bob, 20, 20);
	    // The trailing 1 puts far in the first GUI slot, index 0; base then sits at index 1, as
	    // the name check shows, and a click on index 0 goes to X 20.5.
	    run(bob, "/cmi sethome far 1");
	    put(bob, 0, 0);
	    // With the GUI on, homes sends no chat reply and opens the inventory instead.
	    assertEquals(List.of(), run(bob, "/cmi homes"));
	    assertEquals("§fbase", bob.getOpenInventory().getTopInventory().getItem(1).getItemMeta().getDisplayName());
	    ts.line("click Bob 0");
	    assertEquals(20.5, bob.getLocation().getX(), 0.01);
	}
    }
}
