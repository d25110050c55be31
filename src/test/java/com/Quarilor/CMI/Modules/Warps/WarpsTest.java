package com.Quarilor.CMI.Modules.Warps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * editwarp and removewarp on warps kept in Warps.yml; Bob holds only cmi.command.removewarp.
 */
class WarpsTest {

    private static List<String> run(CraftPlayer who, String line) {
	who.getReceived().clear();
	who.getServer().handleLine(who.getName() + ": " + line);
	return who.getReceived();
    }

    @Test
    void warpsAreRenamedRemovedAndKept() throws Exception {
	File dir = Files.createTempDirectory("cmi-test").toFile();
	new File(dir, "plugins/CMI").mkdirs();
	Files.writeString(new File(dir, "plugins/CMI/Warps.yml").toPath(),
	    "Warps:\n  shop:\n    Name: shop\n    Location: world;10.5;64.0;10.5;0.0;0.0\n  mine:\n    Name: mine\n    Location: world;-20.5;40.0;5.5;0.0;0.0\n");
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    CraftPlayer bob = ts.join("Bob");
	    ts.line("op Alex");
	    bob.addAttachment(CMI.getInstance(), "cmi.command.removewarp", true);

	    assertEquals(List.of("Updated name from shop into market"), run(alex, "/cmi editwarp shop market"));
	    assertEquals(List.of("Warp by this name (mine) already exists. Pick different one"), run(alex, "/cmi editwarp market mine"));
	    assertEquals(List.of("This warp doesn't belong to you!"), run(bob, "/cmi removewarp mine"));
	    assertEquals(List.of("Warp (mine) removed"), run(alex, "/cmi removewarp mine"));
	}
	try (TestServer ts = new TestServer(dir)) {
	    CraftPlayer alex = ts.join("Alex");
	    ts.line("op Alex");
	    assertEquals(List.of("1. market"), run(alex, "/cmi removewarp"));
	    assertTrue(CMI.getInstance().getWarpManager().getWarp("mine") == null);
	}
    }
}
