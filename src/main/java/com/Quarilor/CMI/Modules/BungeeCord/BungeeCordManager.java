package com.Quarilor.CMI.Modules.BungeeCord;

import com.Quarilor.CMI.CMI;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Talks to the other servers behind a BungeeCord proxy through the "BungeeCord" plugin channel.
 */
public class BungeeCordManager {

    public static final String CHANNEL = "BungeeCord";

    private final CMI plugin;

    public BungeeCordManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Forwards a staff message to all other servers, through any online player (the proxy needs
     * a connection to carry it). Nothing is sent while nobody is online.
     */
    public boolean sendStaffMessage(String senderName, String message) {
	Player carrier = null;
	for (Player one : Bukkit.getOnlinePlayers()) {
	    carrier = one;
	    break;
	}
	if (carrier == null)
	    return false;
	try {
	    ByteArrayOutputStream data = new ByteArrayOutputStream();
	    DataOutputStream payload = new DataOutputStream(data);
	    payload.writeUTF(senderName);
	    payload.writeUTF(message);
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    DataOutputStream w = new DataOutputStream(out);
	    w.writeUTF("Forward");
	    w.writeUTF("ALL");
	    w.writeUTF("CMIStaffMessage");
	    w.writeShort(data.size());
	    w.write(data.toByteArray());
	    carrier.sendPluginMessage(plugin, CHANNEL, out.toByteArray());
	    return true;
	} catch (IOException e) {
	    return false;
	}
    }
}
