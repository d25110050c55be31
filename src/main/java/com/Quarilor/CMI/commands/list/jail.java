/*
 * Jails a named user in a named jail. An optional cell number, time span and reason are read from
 * the remaining arguments, then the jail manager does the jailing. A false result from the jail
 * manager is reported to the sender as the cell not existing.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Jail.CMIJail;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.TimeManager;

import org.bukkit.command.CommandSender;

public class jail implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("jailed", "&eYou have been jailed in &6[jailName] &efor &6[time]");
	cfg.get("playerJailed", "&6[playerDisplayName] &ehas been jailed in &6[jailName] &efor &6[time] &eby &6[senderDisplayName]");
	cfg.get("noJail", "&cThere is no jail named &6[jailName]");
	cfg.get("noCell", "&6[jailName] &chas no cell &6[cellId]");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eJail player", args = "[playerName] [jailName] (cellId) (timeValue) (reason)", tab = { "playername", "jail", "cellId" }, explanation = {
	"Without a cell the emptiest one is taken, without a time he stays until released", "Example: ", "/cmi jail quarilor Jail 2 30m For griefing" }, regVar = { -100, -1 },
	consoleVar = { -100, -1 }, modules = "jail", others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	CMIUser user = plugin.getPlayerManager().getUser(args[0]);
	// A user record without a name is treated the same as no user at all.
	if (user == null || user.getName() == null) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}
	CMIJail jail = plugin.getJailManager().getByName(args[1]);
	if (jail == null) {
	    plugin.info(this, sender, "noJail", "[jailName]", args[1]);
	    return null;
	}

	// A number right after the jail is the cell, the first time span the time, the rest the reason
	Integer cellId = null;
	Long time = null;
	String reason = null;
	// Example: 'quarilor Jail 2 30m For griefing' gives cell 2, the time from 30m and the reason
	// 'For griefing'; in 'quarilor Jail 30m spam' the failed cell parse lets 30m fall through and
	// become the time.
	for (int i = 2; i < args.length; i++) {
	    try {
		// Only the third argument may be a cell; a non-number there is caught below and then tried
		// as time or reason.
		if (i == 2) {
		    cellId = Integer.parseInt(args[i]);
		    continue;
		}
	    } catch (NumberFormatException e) {
	    }
	    // Time is tried only until a reason has started, so a span-like word after the first
	    // reason word stays part of the reason.
	    if (time == null && reason == null) {
		try {
		    // The parsed value is multiplied by 1000 before it is stored; a word it can't parse
		    // throws IllegalArgumentException and goes on to the reason.
		    time = TimeManager.timeModifier.getTimeRangeFromString(args[i]) * 1000;
		    continue;
		} catch (IllegalArgumentException e) {
		}
	    }
	    reason = reason == null ? args[i] : reason + " " + args[i];
	}

	// cellId and time stay null when they were not given, and the jail manager gets them as they
	// are.
	if (!plugin.getJailManager().jail(user, jail, cellId, time, reason)) {
	    plugin.info(this, sender, "noCell", "[jailName]", jail.getName(), "[cellId]", cellId);
	    return null;
	}
	// A null time is shown as '-'; otherwise the stored value is formatted with to24hourShort.
	plugin.info(this, sender, "playerJailed", new Snd().setSender(sender).setTarget(user), "[jailName]", jail.getName(), "[time]", time == null ? "-" : plugin.getTimeManager().to24hourShort(time));
	return true;
    }
}
