package com.Quarilor.CMI.Modules.BungeeCord;

import com.Quarilor.CMI.CMI;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The servers of the BungeeCord network by name. Without a proxy only this server is known,
 * under the name set in config.yml (BungeeCord.ServerName).
 */
public class BungeeCordManager {

    private final Map<String, BungeeCordServer> servers = new LinkedHashMap<String, BungeeCordServer>();

    public BungeeCordManager(CMI plugin) {
	plugin.getConfigManager().getConfig().addComment("BungeeCord.ServerName", "Name this server goes by in the server list");
	String thisServerName = plugin.getConfigManager().getConfig().get("BungeeCord.ServerName", "Server");
	plugin.getConfigManager().getConfig().save();
	BungeeCordServer local = new BungeeCordServer(thisServerName, true);
	local.update();
	servers.put(thisServerName.toLowerCase(), local);
    }

    public Map<String, BungeeCordServer> getServers() {
	return servers;
    }
}
