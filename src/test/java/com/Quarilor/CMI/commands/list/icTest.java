/*
 * Tests interactive commands ("ic") over two server starts on one directory. The first start, as
 * operator Alex, creates the command "door", adds and removes lines, binds a block while showing
 * that a broken bound block is dropped, checks duplicate and unknown names, and turns a sign into
 * one for the command. The second start sends click events on the bound block and the sign and
 * waits for the messages Bob gets, showing that lines, bindings and sign survive the restart.
 */
package com.Quarilor.CMI.commands.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class icTest {

    /**
     * Sends a player interact event straight to the plugin manager, as if the player clicked the
     * block's north face.
     */
    private static void click(CraftPlayer who, Block block, Action action) {
	Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(who, action, block, BlockFace.NORTH));
    }

    @Test
    void blocksAndSignsBoundToAnInteractiveCommandRunItsLinesAfterARestart() throws Exception {
	File dir = Files.createTempDirectory("cmi-ic").toFile();
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.join("Bob");
	    ts.line("op Alex");
	    Block stone = alex.getWorld().getBlockAt(0, 65, 3);
	    stone.setType(Material.STONE);
	    // Yaw 0 faces south, so the blocks at x 0, y 65 along +Z are in Alex's view; addblock
	    // binds the first one there.
	    alex.teleport(new Location(alex.getWorld(), 0.5, 64, 0.5, 0, 0));
	    ts.line("Alex: /cmi ic new door");
	    ts.line("Alex: /cmi ic door add msg! Bob opened by %cmi_user_name%");
	    ts.line("Alex: /cmi ic door add rightclick! msg! Bob right");
	    ts.line("Alex: /cmi ic door add msg! Bob spare");
	    // Line indexes count from 0, so 2 is the third line, "spare", which the file no longer
	    // holds.
	    ts.line("Alex: /cmi ic door edit 2 remove");
	    assertFalse(Files.readString(new File(dir, "plugins/CMI/InteractiveCommands.yml").toPath()).contains("spare"));
	    // A broken bound block stays unbound when another block is bound to the command.
	    alex.getWorld().getBlockAt(0, 65, 2).setType(Material.DIRT);
	    ts.line("Alex: /cmi ic addblock door");
	    ts.line("break Alex 0 65 2");
	    // With the dirt broken, the second addblock reaches the stone behind it at z 3.
	    ts.line("Alex: /cmi ic addblock door");
	    assertTrue(alex.getReceived().contains("Added new block/entity for door"), alex.getReceived().toString());
	    // Only the stone's location stays bound; the broken dirt block is gone from the file.
	    assertFalse(Files.readString(new File(dir, "plugins/CMI/InteractiveCommands.yml").toPath()).contains(";0;65;2"));
	    alex.getReceived().clear();
	    ts.line("Alex: /cmi ic new door");
	    ts.line("Alex: /cmi ic listcb gate");
	    // Both errors arrive in the order the lines were sent.
	    assertEquals(List.of("Interactive command with this name already exists", "Interactive command dont exist by this name"), alex.getReceived());
	    ts.line("Alex: /cmi ic changepublic door");
	    Block sign = alex.getWorld().getBlockAt(5, 64, 5);
	    sign.setType(Material.OAK_SIGN);
	    ts.line("Alex: /cmi ic signlines door add &2[ic:door]");
	    // The placed sign's first line becomes the line set for the command, with &2 turned into
	    // the colour code.
	    Bukkit.getPluginManager().callEvent(new SignChangeEvent(sign, alex, new String[] { "[ic:door]", "", "", "" }));
	    assertEquals("\u00a72[ic:door]", ((Sign) sign.getState()).getLine(0));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    // A left click runs only the line without rightclick!, with the placeholder filled by the
	    // clicker's name.
	    click(alex, alex.getWorld().getBlockAt(0, 65, 3), Action.LEFT_CLICK_BLOCK);
	    TestServer.await(bob.getReceived(), "opened by Alex"::equals);
	    bob.getReceived().clear();
	    click(alex, alex.getWorld().getBlockAt(5, 64, 5), Action.RIGHT_CLICK_BLOCK);
	    TestServer.await(bob.getReceived(), "right"::equals);
	    // A right click runs the plain line first and the rightclick! line after it.
	    assertEquals("opened by Alex", bob.getReceived().get(0));
	}
    }
}
