/*
 * Changes the server's player limit at runtime and also writes it to the server properties through
 * the reflection manager. The first argument is parsed, clamped to 1–9999, applied through the NMS
 * handler, and then reported alongside the old limit and the online count.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIServerProperties;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class maxplayers implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("changed", "&eChanged max allowed players from &6[old] &eto &6[new]&e. Online: &6[current]");
    }

    @Override
    @CAnnotation(priority = 110, info = "&eChanges maximum amount of players who can connect to server", args = "[amount]",
	    tab = "maxplayers", explanation = { "&ePermissions: ",
		    "&6cmi.fullserver.bypass &e- join full server" },
	    regVar = 1, consoleVar = 1, alias = true, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Integer max = -1;

	try {
	    max = Integer.parseInt(args[0]);
	} catch (NumberFormatException e) {
	    // A non-integer argument returns false before anything is changed.
	    return false;
	}
	int old = Bukkit.getMaxPlayers();

	if (max <= 0)
	    max = 1;

	if (max > 9999)
	    max = 9999;

	plugin.getNMS().changePlayerLimit(max);

	// Adjusting config
	plugin.getReflectionManager().setServerProperties(CMIServerProperties.max_players, max, true);

	// The new limit is read back from Bukkit rather than taken from max, so the message shows what
	// the server reports after the change.
	plugin.info(this, sender, "changed", "[old]", old, "[new]", Bukkit.getMaxPlayers(), "[current]",
		plugin.getUtilManager().getOnlinePlayerCount());
	return true;
    }

}
