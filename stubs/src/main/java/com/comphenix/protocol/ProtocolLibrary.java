// Stand-in for the ProtocolLib plug-in's entry point (com.comphenix.protocol): the one protocol manager.
package com.comphenix.protocol;

public class ProtocolLibrary {
    private static final ProtocolManager manager = new ProtocolManager();

    public static ProtocolManager getProtocolManager() {
	return manager;
    }
}
