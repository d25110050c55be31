/*
 * Lists every known BungeeCord server with its place number, name and player count. Each server is
 * refreshed first, and the visible player names are attached to the online entry. Vanished players
 * are hidden from senders without the seevanished permission and subtracted from the shown count.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.BungeeCord.BungeeCordServer;
import com.Quarilor.CMI.Modules.BungeeCord.BungeePlayer;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class serverlist implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("listOnline", "&7[place]. &2[serverName] &6[count]&7/&6[max]");
	cfg.get("listOffline", "&7[place]. &c[serverName] &60&7/&60");
    }

    @Override
    @CAnnotation(info = "&eShow server list", explanation = {}, regVar = -666, consoleVar = 1, others = true, modules = "afk", args = "", tab = {})
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// x numbers the servers in map iteration order, starting at 1.
	int x = 0;

	plugin.sendMessage(sender, LC.info_Spliter);

	for (Map.Entry<String, BungeeCordServer> one : plugin.getBungeeCordManager().getServers().entrySet()) {
	    x++;

	    one.getValue().update();

	    String out = "";

	    int y = 0;
	    int hid = 0;
	    for (Map.Entry<UUID, BungeePlayer> p : one.getValue().getPlayersMapUUID().entrySet()) {

		if (p.getValue().getVanished() && !PermissionsManager.CMIPerm.seevanished.hasPermission(sender)) {
		    hid++;
		    continue;
		}

		// A separator goes between names only, never before the first.
		if (!out.isEmpty())
		    out += plugin.getMsg(LC.info_ListSpliter);

		// y counts names on the current row: the 11th name gets a line break before it and resets
		// y to 0, so the next break comes before the 22nd.
		if (++y > 10) {
		    out += " \n";
		    y = 0;
		}

		// Vanished names that a permitted sender can see are grey (&7); the others are green (&2).
		out += (p.getValue().getVanished() ? "&7" : "&2") + p.getValue().getPlayerDisplayName();
	    }
	    if (one.getValue().isOnline()) {
		RawMessage rm = new RawMessage();
		rm.add(plugin.getIM(this, "listOnline", "[place]", x, "[serverName]", one.getValue().getName(), "[count]", one.getValue().getPlayersMapUUID().size() - hid, "[max]", one
		    .getValue().getMaxPlayers()), out);
		rm.show(sender);
	    } else {
		plugin.info(this, sender, "listOffline", "[place]", x, "[serverName]", one.getValue().getName(), "[count]", one.getValue().getPlayersMapUUID().size(), "[max]", one
		    .getValue().getMaxPlayers());
	    }
	}
	return true;
    }

}
