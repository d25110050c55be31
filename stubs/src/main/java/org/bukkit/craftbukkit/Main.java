// Stand-in for the server's start: runs the stand-in server in a working folder (default ".") and reads console lines from standard input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.craftbukkit.v1_15_R1.CraftServer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
	// Unlike CraftBukkit's Main, which parses command-line options, here the first argument is
	// only the working folder.
	CraftServer server = new CraftServer(new File(args.length > 0 ? args[0] : "."));
	server.loadPlugins();
	server.start();
	server.enablePlugins();
	server.getLogger().info("Done! Type a command, join NAME, NAME: text, click NAME SLOT, move NAME X Y Z, interact NAME left|right X Y Z, useentity NAME ID left|right, rename NAME TEXT, setblock X Y Z TYPE, break NAME X Y Z, view NAME, op NAME, perm NAME [-]NODE, quit NAME or stop");
	BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
	String line;
	while ((line = in.readLine()) != null) {
	    try {
		if (!server.handleLine(line))
		    break;
	    } catch (Exception e) {
		server.getLogger().log(java.util.logging.Level.SEVERE, "Error handling '" + line + "'", e);
	    }
	}
	server.shutdown();
	System.exit(0);
    }
}
