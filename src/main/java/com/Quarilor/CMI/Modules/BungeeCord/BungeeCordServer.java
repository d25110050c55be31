package com.Quarilor.CMI.Modules.BungeeCord;

/**
 * A server of the BungeeCord network and how many players it has.
 */
public class BungeeCordServer {

    private final String name;
    private int currentPlayers = 0;

    public BungeeCordServer(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public int getCurrentPlayers() {
	return currentPlayers;
    }

    public void setCurrentPlayers(int currentPlayers) {
	this.currentPlayers = currentPlayers;
    }
}
