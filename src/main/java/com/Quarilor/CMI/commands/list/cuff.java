/*
 * Sets or clears the cuffed state of another player from a command. Self-targets and players
 * holding the cuff bypass permission are refused. The arguments are scanned once to pick the
 * target and the mode, and the new state is stored on the CMIUser. The sender is told, and so is
 * the target if online, and offline users are saved so the change is kept.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;

public class cuff implements Cmd {

	@Override
	public void getExtra(ConfigReader c) {
	    c.get("noChat", "&cAll your actions are suspended. You can't chat.");
	    c.get("noCommand", "&cYou cant use commands while suspended. &eAllowed: &6/msg, /r, /tell");
	    c.get("cuffed", "&6[playerDisplayName] &ecuffed");
	    c.get("unCuffed", "&6[playerDisplayName] &euncuffed");
	    c.get("free", "&eYou are free now");
	    c.get("gotCuffed", "&eYou have been cuffed");
	    c.get("cuffedInfo", "&eYou are cuffed");
        c.get("cantCuff", "&cYou can't cuff this player!");
	}

	@Override
	@CAnnotation(info = "&eSuspends players actions", args = "[playername] (true/false)", tab = { "playername",
		"true%%false" }, regVar = { 1, 2 }, consoleVar = { 1, 2 }, alias = true, customAlias = "!+false:uncuff", 
		    modules = "cuffed", 
		    others = false)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

		boolean isCuff = true;
		String name = null;

		// Each true/false word sets the mode and any other word becomes the name, so the last of
		// each wins: "Steve false" and "false Steve" both uncuff Steve, and with no mode word the
		// default is to cuff.
		for (String one : args) {
			if (one.equalsIgnoreCase("true")) {
				isCuff = true;
			} else if (one.equalsIgnoreCase("false")) {
				isCuff = false;
			} else
				name = one;
		}

		CMIUser user = plugin.getUser(sender, name, this, false);
		if (user == null)
		    return null;
		
		if (user.getName().equals(sender.getName())) {
			return false;
		}
		
        // A protected player is never left cuffed: any existing cuff is lifted, the sender gets
        // cantCuff, and the requested mode is ignored.
        if (user.hasPermission(PermissionsManager.CMIPerm.command_cuff_bypass)) {
            if (user.isCuffed())
                user.setCuffed(false);
            plugin.info(this, sender, "cantCuff");
            return null;
        }

		Snd snd = new Snd().setSender(sender).setTarget(user);

		user.setCuffed(isCuff);
		if (isCuff) {
			plugin.info(this, sender, "cuffed", snd);
			if (user.isOnline()) {
				plugin.info(this, user, "gotCuffed");
			}
		} else {
			plugin.info(this, sender, "unCuffed", snd);
			if (user.isOnline()) {
			    plugin.info(this, user, "free");
			}
		}
		// Writes the user out when they are not online, so the new cuffed state is kept without an
		// active session.
		user.saveIfOffline();

		return true;
	}

}
