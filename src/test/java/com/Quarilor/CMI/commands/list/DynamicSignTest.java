/*
 * Checks the dsign command on a sign that Alex looks at directly ahead, three blocks south of him.
 * The sign is made dynamic, its first line is set to hold a placeholder, which the server resolves
 * for Alex within a few seconds, and a second line is added and then edited through chat prompts.
 * A second server on the same folder must load the raw lines back.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * dsign on a sign 3 blocks south of Alex (an operator): made dynamic, lines edited, written with
 * placeholders while he is near, and kept over a restart.
 */
class DynamicSignTest {

    /**
     * Types through the player's server directly rather than through TestServer.line.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void dynamicSignsAreEditedUpdatedAndKept() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    World w = Bukkit.getWorlds().get(0);
	    // Yaw 0 faces south, so Alex at eye height looks straight at the block three blocks south,
	    // one up.
	    alex.teleport(new Location(w, 0.5, 64, 0.5, 0, 0));
	    // With only air in front, the command asks for a sign.
	    assertEquals(List.of("Look at a sign"), run(alex, "/cmi dsign new"));
	    Block b = w.getBlockAt(0, 65, 3);
	    b.setType(Material.OAK_SIGN);
	    assertEquals(List.of("This is not dynamic sign, to create new perform /cmi dsign new"), run(alex, "/cmi dsign"));
	    List<String> info = run(alex, "/cmi dsign new");
	    assertTrue(info.contains("---- <Open gui> ----"), info.toString());
	    // The sign is addressed by its location in the manager's string form, which the edit
	    // commands below take as their first argument.
	    String loc = CMI.getInstance().getPlayerManager().convertLocToString(b.getLocation());
	    run(alex, "/cmi dsign " + loc + " edit 0 Hi %cmi_user_name%");
	    assertEquals("Hi %cmi_user_name%", CMI.getInstance().getSignManager().getByLoc(b.getLocation()).getLine(0));
	    // The sign text is written asynchronously, so this polls every 50 ms for up to 3 s until
	    // the placeholder has turned into Alex's name.
	    long until = System.currentTimeMillis() + 3000;
	    while (!((Sign) b.getState()).getLine(0).equals("Hi Alex") && System.currentTimeMillis() < until)
		Thread.sleep(50);
	    assertEquals("Hi Alex", ((Sign) b.getState()).getLine(0));
	    // Addline and edit wait for the next chat line from Alex and use it as the line text; the
	    // await checks the echoed text.
	    run(alex, "/cmi dsign " + loc + " addline");
	    ts.line("Alex: second line");
	    TestServer.await(alex.getReceived(), one -> one.contains(" second line "));
	    run(alex, "/cmi dsign " + loc + " edit 1");
	    ts.line("Alex: Second line");
	    TestServer.await(alex.getReceived(), one -> one.contains(" Second line "));
	}
	try (TestServer ts = new TestServer(dir)) {
	    Block b = Bukkit.getWorlds().get(0).getBlockAt(0, 65, 3);
	    // Only the stored raw lines come back after the restart, with the placeholder unresolved.
	    assertArrayEquals(new String[] { "Hi %cmi_user_name%", "Second line" }, CMI.getInstance().getSignManager().getByLoc(b.getLocation()).getLines());
	}
    }
}
