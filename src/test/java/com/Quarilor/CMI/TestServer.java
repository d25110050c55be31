/*
 * Starts an in-process CraftServer in a folder, loads this plugin through the test class loader
 * and enables it. Provides helpers to type lines, join players, read console output and wait for
 * output. A new instance started on the same folder after close restarts the server with whatever
 * the first one saved there.
 */
package com.Quarilor.CMI;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;

/**
 * The stand-in server run in-process with this plugin loaded from the test class path.
 */
public class TestServer implements AutoCloseable {

    public final CraftServer server;

    public TestServer() throws Exception {
	this(Files.createTempDirectory("cmi-test").toFile());
    }

    /**
     * The order matters: the plugin is loaded before start and enabled after it.
     */
    public TestServer(File dir) throws Exception {
	server = new CraftServer(dir);
	server.loadPlugin(getClass().getClassLoader());
	server.start();
	server.enablePlugins();
    }

    public File getDir() {
	return server.getWorkDir();
    }

    public void line(String line) {
	server.handleLine(line);
    }

    public CraftPlayer join(String name) {
	return server.join(name);
    }

    public List<String> console() {
	return server.getConsole().getReceived();
    }

    /**
     * Waits up to five seconds for a line of the list that matches, and returns it.
     */
    public static String await(List<String> lines, Predicate<String> match) throws InterruptedException {
	// 100 tries 50 ms apart make about 5 seconds. The whole list is scanned each time, so an older
	// matching line already in it is also returned.
	for (int i = 0; i < 100; i++) {
	    for (String one : lines)
		if (match.test(one))
		    return one;
	    Thread.sleep(50);
	}
	throw new AssertionError("No line matched in " + lines);
    }

    /**
     * Waits up to five seconds for the player's action bar to match, and returns it.
     */
    public static String awaitBar(CraftPlayer player, Predicate<String> match) throws InterruptedException {
	for (int i = 0; i < 100; i++) {
	    String bar = player.getActionBar();
	    // A null bar counts as no match.
	    if (bar != null && match.test(bar))
		return bar;
	    Thread.sleep(50);
	}
	throw new AssertionError("Action bar is " + player.getActionBar());
    }

    @Override
    public void close() {
	// Runs at the end of each try-with-resources block in the tests.
	server.shutdown();
    }
}
