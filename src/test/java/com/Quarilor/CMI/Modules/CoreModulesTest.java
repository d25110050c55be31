/*
 * Runs three core checks, each on its own TestServer. User data saved by one server is read back
 * by a second on the same directory. Turning a module off in Modules.yml between runs makes its
 * command unknown and is counted in the startup summary. A RawMessageCommand's generated command
 * runs its callback once only, and CMIDebug.d prints to the console.
 */
package com.Quarilor.CMI.Modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.TestServer;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.Logs.CMIDebug;
import com.Quarilor.CMI.Modules.RawMessages.RawMessageCommand;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class CoreModulesTest {

    @Test
    void userIsKnownAfterRestart() throws Exception {
	File dir;
	try (TestServer ts = new TestServer()) {
	    // The directory is kept so the second server loads the data the first one wrote.
	    dir = ts.getDir();
	    ts.join("Alex");
	}
	try (TestServer ts = new TestServer(dir)) {
	    // The lookup by "alex" finds the user saved as "Alex", so names are matched without regard
	    // to case.
	    CMIUser user = CMI.getInstance().getPlayerManager().getUser("alex");
	    assertNotNull(user);
	    assertEquals("Alex", user.getName());
	    // A logoff time exists because Alex was still online when the first server closed.
	    assertNotNull(user.getLastLogoffTime());
	}
    }

    @Test
    void disabledModuleHidesItsCommands() throws Exception {
	File dir;
	try (TestServer ts = new TestServer()) {
	    dir = ts.getDir();
	    // The first run also writes the default Modules.yml that is edited below.
	    ts.line("cmi cuff Nobody");
	    assertTrue(ts.console().contains("Can't find player with this name!"));
	}
	File modules = new File(dir, "plugins/CMI/Modules.yml");
	String text = new String(Files.readAllBytes(modules.toPath()), StandardCharsets.UTF_8);
	assertTrue(text.contains("cuffed: true") && text.contains("spawners: true"), text);
	// Only the cuffed module is turned off; spawners stays on.
	Files.write(modules.toPath(), text.replace("cuffed: true", "cuffed: false").getBytes(StandardCharsets.UTF_8));
	try (TestServer ts = new TestServer(dir)) {
	    ts.line("cmi cuff Nobody");
	    // With its module off, cuff is no longer found as a command.
	    assertTrue(ts.console().contains("Nothing found by this name"));
	    assertTrue(ts.console().stream().anyMatch(l -> l.endsWith(" Enabled and 1 Disabled modules")));
	}
    }

    @Test
    void clickCommandRunsOnceAndDebugPrints() throws Exception {
	try (TestServer ts = new TestServer()) {
	    CraftPlayer alex = ts.join("Alex");
	    List<String> ran = new ArrayList<>();
	    // The anonymous subclass records who triggered it instead of acting.
	    RawMessageCommand cmd = new RawMessageCommand() {
		@Override
		public void run(CommandSender sender) {
		    ran.add(sender.getName());
		}
	    };
	    ts.line("Alex: " + cmd.getCommand());
	    // The second use of the same command is ignored, so only one name is recorded.
	    ts.line("Alex: " + cmd.getCommand());
	    assertEquals(List.of("Alex"), ran);

	    // The label and value are joined by a space after the [CMI] prefix.
	    CMIDebug.d("value", 5);
	    assertTrue(ts.console().contains("[CMI] value 5"));
	}
    }
}
