/*
 * Handles the setmotd command by joining all non-flag arguments with spaces into a new MOTD. It
 * turns a typed \n into a line break and & codes into color codes, then applies the result to the
 * running server and to the server properties.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIServerProperties;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class setmotd implements Cmd {
    @Override
    public void getExtra(ConfigReader c) {
        c.get("changed", "&eChanged motd to:");
    }

    @Override
    @CAnnotation(priority = 125, info = "Set server motd", args = "[newMotd] (-s)", tab = "motd",
	explanation = "use \\n to make second line", regVar = -100, consoleVar = -100, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String newMotd = "";
	boolean silent = false;
	for (String arg : args) {
	    // -s sets silent mode only when the sender holds the silent permission, and it is never
	    // added to the text either way.
	    switch (arg.toLowerCase()) {
	    case "-s":
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		    silent = true;
		break;
	    default:
		if (!newMotd.isEmpty())
		    newMotd += " ";
		newMotd += arg;
		break;
	    }
	}

	// A typed backslash-n arrives as two characters and is turned into a real newline, which gives
	// the MOTD a second line.
	if (newMotd.contains("\\n"))
	    newMotd = newMotd.replace("\\n", "\n");

	String colored = ChatColor.translateAlternateColorCodes('&', newMotd);

	plugin.getRef().setMotd(colored);

	plugin.getRef().setServerProperties(CMIServerProperties.motd, colored, true);

	// Silent mode hides only the "changed" header, and the new MOTD itself is still echoed to the
	// sender.
	if (!silent)
	    plugin.info(this, sender, "changed");
	plugin.sendMessage(sender, colored);
	return true;
    }

}
