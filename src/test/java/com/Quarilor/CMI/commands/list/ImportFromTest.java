/*
 * Writes Essentials warp and user files and a HolographicDisplays database into a temporary
 * plugins folder. It then runs importfrom on them from the console and checks what each import
 * reports. A second server on the same folder reads the results back from CMI's own users, warps
 * and holograms file, so they must have been saved.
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

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * importfrom on the files Essentials and HolographicDisplays leave in the plugins folder, run from
 * the console; what came over is still there after a restart.
 */
class ImportFromTest {

    /**
     * The player's id, used as the name of the Essentials user file.
     */
    private static final String UUID = "0a9fa342-3139-49d7-8acb-fcf4d9c1f0ef";

    /**
     * Clears the console output first so the returned list holds only this command's lines.
     */
    private static List<String> run(TestServer ts, String line) {
	ts.console().clear();
	ts.line(line);
	return ts.console();
    }

    @Test
    void essentialsAndHologramsAreImportedAndKept() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	File ess = new File(dir, "plugins/Essentials");
	new File(ess, "warps").mkdirs();
	new File(ess, "userdata").mkdirs();
	Files.writeString(new File(ess, "warps/market.yml").toPath(), "world: world\nx: 10.5\ny: 64.0\nz: -3.5\nyaw: 90.0\npitch: 0.0\nname: market\n");
	// This warp's world does not exist, so of the two warps only market is converted.
	Files.writeString(new File(ess, "warps/lost.yml").toPath(), "world: nowhere\nx: 1\ny: 2\nz: 3\n");
	Files.writeString(new File(ess, "userdata/" + UUID + ".yml").toPath(), "lastAccountName: Steve\nmoney: '125.5'\nnickname: Stevie\n"
	    + "homes:\n  base:\n    world: world\n    x: 5.0\n    y: 70.0\n    z: 5.0\n    yaw: 0.0\n    pitch: 0.0\n" + "mail:\n- 'Alex: see you'\n");
	try (TestServer ts = new TestServer(dir)) {
	    // Without naming the kinds of data to import, nothing is imported.
	    assertTrue(run(ts, "cmi importfrom essentials").contains("You forgot to provide information what you want to import exactly"));
	    assertTrue(run(ts, "cmi importfrom hd").contains("Could not find HolographicDisplays plugin database file. Aborting."));
	    List<String> out = run(ts, "cmi importfrom essentials warp home money nick mail");
	    assertTrue(out.contains("Converted 1 warps") && out.contains("Converted: 1/1 users"), out.toString());
	    // The database appears only now, after the first hd import found none.
	    new File(dir, "plugins/HolographicDisplays").mkdirs();
	    Files.writeString(new File(dir, "plugins/HolographicDisplays/database.yml").toPath(),
		"shop:\n  location: world, 1.5, 66.0, 2.5\n  lines:\n  - '&eShop'\nbad:\n  location: nowhere, 1, 2, 3\n  lines: []\n");
	    out = run(ts, "cmi importfrom hd");
	    assertTrue(out.contains("Could not load hologram (bad)") && out.contains("Imported 1 holograms"), out.toString());
	    // A second run skips holograms whose name is already taken.
	    assertTrue(run(ts, "cmi importfrom hd").contains("Hologram by shop name already exists. Skipping."));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CMIUser steve = CMI.getInstance().getPlayerManager().getUser("Steve");
	    // The money was written as a quoted string and still comes over as the number 125.5.
	    assertEquals(125.5, steve.getBalance());
	    assertEquals(70, steve.getHome("base").getLoc().getBlockY());
	    assertEquals("Stevie", steve.getNickName());
	    // Only the text after the sender's name is kept as the mail message.
	    assertEquals("see you", steve.getMails().get(0).getMessage());
	    // The warp's x of 10.5 lies in block 10.
	    assertEquals(10, CMI.getInstance().getWarpManager().getWarp("market").getLoc().getBlockX());
	    assertEquals("&eShop", YamlConfiguration.loadConfiguration(new File(dir, "plugins/CMI/holograms.yml")).getStringList("shop.Lines").get(0));
	}
    }
}
