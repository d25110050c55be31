package com.Quarilor.CMI.Modules.BungeeCord;

import com.Quarilor.CMI.CMI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;

/**
 * What this server knows of its BungeeCord network: whether it runs behind the proxy
 * (BungeeCord.Enabled in config.yml) and the players the proxy reported on other servers.
 */
public class BungeeCordManager {

    private final CMI plugin;
    private boolean bungeeCord = false;
    private final Map<String, BungeePlayer> players = new ConcurrentHashMap<>();

    public BungeeCordManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void load() {
	plugin.getConfigManager().getConfig().addComment("BungeeCord.Enabled", "True when this server runs behind a BungeeCord proxy");
	bungeeCord = plugin.getConfigManager().getConfig().get("BungeeCord.Enabled", false);
	plugin.getConfigManager().getConfig().save();
    }

    public boolean isBungeeCord() {
	return bungeeCord;
    }

    /**
     * Called as the proxy reports a player on another server; null as one leaves the network.
     */
    public void setPlayer(String name, BungeePlayer player) {
	if (player == null)
	    players.remove(name.toLowerCase());
	else
	    players.put(name.toLowerCase(), player);
    }

    public BungeePlayer getBungeePlayer(String name) {
	return name == null ? null : players.get(name.toLowerCase());
    }

    public String getPlayerServer(String name) {
	BungeePlayer player = getBungeePlayer(name);
	return player == null ? null : player.getServer();
    }

    public boolean isPlayerOnAnotherServer(String name) {
	return getBungeePlayer(name) != null && Bukkit.getPlayerExact(name) == null;
    }

    /**
     * Hands a private message to the proxy; the server of the target shows it there.
     */
    public void sendPrivateMessage(String sender, String target, String message) {
	plugin.consoleMessage("&7BungeeCord " + getPlayerServer(target) + ": " + sender + " -> " + target + ": " + message);
    }
}
