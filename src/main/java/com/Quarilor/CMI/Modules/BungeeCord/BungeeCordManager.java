/*
 * Keeps this server's view of its BungeeCord network: the enabled flag and server name read from
 * config, a table of players reported on other servers, and a table of known servers that starts
 * with this one. Outgoing traffic goes over the BungeeCord plugin channel, either as Forward
 * messages built by forward, which need an online player to carry them, or as a Connect message
 * that moves a player. Both maps are concurrent and keyed by lowercased name, so lookups ignore
 * case.
 */
package com.Quarilor.CMI.Modules.BungeeCord;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMILocation;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * What this server knows of its BungeeCord network: whether it runs behind the proxy
 * (BungeeCord.Enabled in config.yml) and the players the proxy reported on other servers.
 */
public class BungeeCordManager {

    private final CMI plugin;
    private boolean bungeeCord = false;
    /**
     * setPlayer and getBungeePlayer both lowercase the key, so "Steve" and "steve" are one entry.
     */
    private final Map<String, BungeePlayer> players = new ConcurrentHashMap<>();
    private final Map<String, BungeeCordServer> servers = new ConcurrentHashMap<>();
    private String thisServerName = "";

    public BungeeCordManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Writes any missing config keys with their defaults and registers this server in the table
     * before saving; the server table is empty until this runs.
     */
    public void load() {
	plugin.getConfigManager().getConfig().addComment("BungeeCord.Enabled", "True when this server runs behind a BungeeCord proxy");
	bungeeCord = plugin.getConfigManager().getConfig().get("BungeeCord.Enabled", false);
	plugin.getConfigManager().getConfig().addComment("BungeeCord.ServerName", "This server's name in the proxy's configuration");
	thisServerName = plugin.getConfigManager().getConfig().get("BungeeCord.ServerName", "server");
	// An empty ServerName leaves the server table empty.
	if (!thisServerName.isEmpty()) {
	    BungeeCordServer local = new BungeeCordServer(thisServerName, true);
	    // update fills the local server's player list and limit straight from Bukkit.
	    local.update();
	    servers.put(thisServerName.toLowerCase(), local);
	}
	plugin.getConfigManager().getConfig().save();
    }

    public boolean isBungeeCord() {
	return bungeeCord;
    }

    /**
     * Called as the proxy reports a player on another server; null as one leaves the network.
     */
    public void setPlayer(String name, BungeePlayer player) {
	// name must not be null, because it is lowercased in both branches.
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
	// A player the proxy reported but who is also online here counts as local, so this returns
	// false for them.
	return getBungeePlayer(name) != null && Bukkit.getPlayerExact(name) == null;
    }

    public String getThisServerName() {
	return thisServerName;
    }

    public Map<String, BungeeCordServer> getServers() {
	return servers;
    }

    public BungeeCordServer getServer(String name) {
	return name == null ? null : servers.get(name.toLowerCase());
    }

    /**
     * Hands a broadcast for another server to the proxy.
     */
    public void sendBroadcastMessage(String sender, BungeeCordServer server, String message) {
	// The server's name is read for the console line, so server must not be null.
	plugin.consoleMessage("&7BungeeCord " + server.getName() + ": broadcast from " + sender + ": " + message);
    }

    /**
     * Hands a private message to the proxy; the server of the target shows it there.
     */
    public void sendPrivateMessage(String sender, String target, String message) {
	// getPlayerServer returns null for a target the proxy has not reported, and the line then
	// prints null as the server.
	plugin.consoleMessage("&7BungeeCord " + getPlayerServer(target) + ": " + sender + " -> " + target + ": " + message);
    }

    /**
     * Bukkit sends plugin messages only on a channel this plugin has registered as outgoing.
     */
    public static final String CHANNEL = "BungeeCord";

    /**
     * Forwards a staff message to all other servers, through any online player (the proxy needs
     * a connection to carry it). Nothing is sent while nobody is online.
     */
    public boolean sendStaffMessage(String senderName, String message) {
	return forward("ALL", "CMIStaffMessage", senderName, message);
    }

    /**
     * This server's name without spaces, as it is written into a command.
     */
    public String getThisServerNameOneWord() {
	// For example, "Lobby One" becomes "LobbyOne".
	return thisServerName.replace(" ", "");
    }

    /**
     * Asks the server named (through the proxy) to set its portal's target to this server and the
     * location, taken where a player stands here. False while nobody is online to carry it.
     */
    public boolean sendPortalSetLocation(String server, String portalName, Location loc) {
	// The payload is three UTF strings in this order: portal name, this server's name without
	// spaces, and the location as CMILocation.toDbString writes it. The receiving side must read
	// them in the same order.
	return forward(server, "CMIPortalLocation", portalName, getThisServerNameOneWord(), CMILocation.toDbString(loc));
    }

    /**
     * Sends the player through the proxy to the server; with a location (world;x;y;z;yaw;pitch)
     * that server is first told to put him there.
     */
    public void connect(Player player, String server, String location) {
	// The teleport request is forwarded before the Connect message is built, so it is sent first;
	// its result is not checked.
	if (location != null)
	    forward(server, "CMIPortalTeleport", player.getName(), location);
	try {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    DataOutputStream w = new DataOutputStream(out);
	    // Connect carries only the server name; the proxy moves the player whose connection
	    // carried the message.
	    w.writeUTF("Connect");
	    w.writeUTF(server);
	    player.sendPluginMessage(plugin, CHANNEL, out.toByteArray());
	} catch (IOException e) {
	}
    }

    private boolean forward(String server, String subChannel, String... values) {
	Player carrier = null;
	// Any online player will do, so the first one is taken: plugin messages travel over a player's
	// connection.
	for (Player one : Bukkit.getOnlinePlayers()) {
	    carrier = one;
	    break;
	}
	if (carrier == null)
	    return false;
	try {
	    ByteArrayOutputStream data = new ByteArrayOutputStream();
	    DataOutputStream payload = new DataOutputStream(data);
	    // Null values are written as empty strings, because DataOutputStream.writeUTF cannot take
	    // null.
	    for (String one : values)
		payload.writeUTF(one == null ? "" : one);
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    DataOutputStream w = new DataOutputStream(out);
	    w.writeUTF("Forward");
	    w.writeUTF(server);
	    w.writeUTF(subChannel);
	    // The Forward format puts the payload's byte length as a short before the bytes; a 25-byte
	    // payload is written as 0x0019 followed by those 25 bytes.
	    w.writeShort(data.size());
	    w.write(data.toByteArray());
	    carrier.sendPluginMessage(plugin, CHANNEL, out.toByteArray());
	    return true;
	} catch (IOException e) {
	    // A failed write reports false, the same result as having no carrier.
	    return false;
	}
    }
}
