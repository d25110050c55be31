/*
 * Turns enum constants into server.properties keys.
 */
package com.Quarilor.CMI.Containers;

/**
 * Keys of server.properties; the name with '_' as '-' is the key.
 */
public enum CMIServerProperties {
    motd, max_players;

    public String getPath() {
	// Java identifiers can't hold '-', so max_players gives the key "max-players".
	return name().replace('_', '-');
    }
}
