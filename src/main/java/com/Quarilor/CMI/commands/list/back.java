/*
 * Returns a player, either the sender or one named in the arguments, to the location stored as
 * their last teleport location. Arguments are parsed into a target name and a silent flag, and the
 * target user is resolved. The command stops if no location is stored or if that location's world
 * is on the back blacklist. Otherwise the teleport manager moves the player with the Back type,
 * and feedback is shown unless silenced. The nested enum supplies the default message texts passed
 * to plugin.info.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.commands.Locale;
import com.Quarilor.CMI.commands.LocaleEnum;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class back implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
    }

    @Override
    @CAnnotation(info = "&eTeleports back to last saved location", args = "(playerName) (-s)", tab = {"playername", "-s%%"}, regVar = {0, 1, 2}, consoleVar = {1, 2}, others = true, customAlias = "cback")
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String pname = null;
	boolean silent = false;
	// Every argument other than "-s" (any case) overwrites pname, so the last name given wins and
	// the flag may appear in any position.
	for (String one : args) {
	    if (one.equalsIgnoreCase("-s"))
		silent = true;
	    else
		pname = one;
	}

	CMIUser user = plugin.getUser(sender, pname, this);

	if (user == null)
	    return null;

	Location lastTeleportLocation = user.getLastTeleportLocation();
	if (lastTeleportLocation == null) {
	    plugin.info(this, sender, BACK.noinfo);
	    return null;
	}

	// The world name is lowercased before the lookup, so a blacklist entry matches only if it is
	// stored in lowercase.
	if (plugin.getConfigManager().getBackBlackList().contains(lastTeleportLocation.getWorld().getName().toLowerCase())) {
	    plugin.sendMessage(sender, LC.info_CantTeleportWorld);
	    return null;
	}

	Snd sm = new Snd().setSender(sender).setTarget(user);

	// If the teleport manager reports failure, the command ends here and no feedback is sent.
	if (!plugin.getTeleportations().teleport(sender, user.getPlayer(), lastTeleportLocation, true, Teleportations.TeleportType.Back))
	    return null;

	if (!silent)
	    plugin.info(this, sender, BACK.feedback, lastTeleportLocation, sm);
	return true;
    }

    @Locale
    public static enum BACK implements LocaleEnum {
	noinfo("&4There is no saved location to return to!"),
	feedback("&eReturned to last saved location (&6[worldName]&e,&6[x]&e,&6[y]&e,&6[z]&e)!"),

	;
	public List<String> enuList = null;
	public String enuMsg = null;

	/**
	 * This list constructor copies the given strings into a new ArrayList; both constants above
	 * use the String constructor instead.
	 */
	BACK(List<String> StringList) {
	    enuList = new ArrayList<String>();
	    enuList.addAll(StringList);
	}

	BACK(String Message) {
	    enuMsg = Message;
	}
    }
}
