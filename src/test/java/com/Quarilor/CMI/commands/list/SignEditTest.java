/*
 * Tests the sign editor. It refuses when no sign is in sight, then writes one line with a colour
 * code and a line break to an oak sign placed where Alex is looking.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.Quarilor.CMI.TestServer;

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
 * se on a sign 3 blocks south of Alex (an operator).
 */
class SignEditTest {

    /**
     * Sends the line through the player's own server, in the same Name: command form used
     * elsewhere.
     */
    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void seWritesSignLines() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    World w = Bukkit.getWorlds().get(0);
	    // Yaw 0 faces south (+z) and pitch 0 is level. From Alex's eye height above y 64, the line
	    // of sight meets the block at y 65, z 3.
	    alex.teleport(new Location(w, 0.5, 64, 0.5, 0, 0));
	    assertEquals(List.of("Look at a sign"), run(alex, "/cmi se 1 Hello"));
	    Block b = w.getBlockAt(0, 65, 3);
	    b.setType(Material.OAK_SIGN);
	    // The line index must be a number.
	    assertEquals(List.of("Use numbers!"), run(alex, "/cmi se one Hello"));
	    run(alex, "/cmi se 2 &aShop/nopen now");
	    assertArrayEquals(new String[] { "", "§aShop", "open now", "" }, ((Sign) b.getState()).getLines());
	}
    }
}
