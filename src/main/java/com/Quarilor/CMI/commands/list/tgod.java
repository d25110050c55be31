/*
 * Gives a player temporary god mode, either for a number of seconds or until they relog, or
 * reports the god time they have left. The arguments are parsed first into a target, a duration
 * and a silent flag. With no usable duration the command only reads the stored tgod value.
 * Otherwise it stores a value on the user, registers the user with the timed command manager and
 * stretches the player's no-damage window. It then messages the sender and, unless silenced, the
 * target.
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
import org.bukkit.entity.Player;

public class tgod implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("setTimedGod", "&eYou have set &6[playerDisplayName]&e temporary god for the next [time]");
	c.get("setUntilRelogGod", "&eYou have set &6[playerDisplayName]&e temporary god until relog.");
	c.get("targetTimedEnabled", "&eYou got temporary god mode enabled by &3[senderDisplayName]&e for the next [time].");
	c.get("targetUntilRelogEnabled", "&eYou got temporary god mode enabled by &3[senderDisplayName]&e until you relog");
	c.get("setFor", "&eTemporary god mode enabled for the ext [time]");
	c.get("setForRelog", "&eTemporary god mode enabled until relog");
	c.get("notSet", "&eTemporary god mode is not enabled for player");
	c.get("willBeDisabled", "&eGod mode will be disabled in [time]");
	c.get("disabled", "&eTemporary god mode is disabled!");
    }

    @Override
    @CAnnotation(priority = 170, info = "&eSet players temporarily god mode until relog or time end", args = "[playerName] &3(timeInSec) (-s)", tab = "playername",
            explanation = {"Examples:", "tgod Alex 30 - god mode for next 30 sec", "tgod Alex 0 - god mode until relog", "tgod Alex - check how long a player has tgod for, if at all."
            }, regVar = {
                    0,
                    1,
                    2,
                    3
            }, consoleVar = {
        1,
        2,
        3
    }, alias = true, modules = "timedcommands", others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	// -1 is the marker for "no duration given", so any negative value, typed or default, switches
	// the command to query mode below.
	Long time = -1l;
	String targetName = null;
	boolean silent = false;
	// Arguments can come in any order. "-s" counts only if the sender holds the silent permission;
	// otherwise it falls through and is treated as a name.
	for (String one : args) {
	    if (one.equalsIgnoreCase("-s") && PermissionsManager.CMIPerm.command_silent.hasPermission(sender)) {
		silent = true;
		continue;
	    } else if (targetName == null && plugin.getPlayerManager().getUser(one) != null) {
		targetName = plugin.getPlayerManager().getUser(one).getName();
		continue;
	    }

	    // A number becomes the duration in seconds. Any other text overwrites the target name,
	    // even one already set.
	    try {
		time = Long.parseLong(one);
	    } catch (Exception e) {
		targetName = one;
	    }
	}

	// plugin.getUser resolves the name, or the sender when the name is null; a null result ends
	// the command with null.
	CMIUser user = plugin.getUser(sender, targetName, this);
	if (user == null)
	    return null;

	if (time < 0) {
	    if (user.getTgod() != null) {
		// A stored 0 means "until relog"; any other value is an absolute expiry in epoch
		// milliseconds.
		if (user.getTgod() != 0) {
		    // Example: an expiry 10,000 ms ahead gives left = 11,500. The extra 1500 ms keeps a
		    // timer that ended under 1.5 s ago reported as set.
		    Long left = user.getTgod() - System.currentTimeMillis() + 1500l;
		    // An expiry already past is cleared here, so later queries see no tgod.
		    if (left < 0) {
			user.setTgod(null);
			plugin.info(this, sender, "notSet");
			return true;
		    }
		    plugin.info(this, sender, "setFor", "[time]", plugin.getTimeManager().to24hourShort(left));
		    return true;
		} else {
		    plugin.info(this, sender, "setForRelog");
		    return true;
		}
	    } else {
		plugin.info(this, sender, "notSet");
		return true;
	    }
	}

	Player p = user.getPlayer();

	// Example: "tgod Alex 30" stores now + 30,000 ms, while "tgod Alex 0" stores 0 as the
	// until-relog marker.
	if (time == 0)
	    user.setTgod(time);
	else
	    user.setTgod(System.currentTimeMillis() + (time * 1000));

	plugin.getTimedCommandManager().addTimed(user);

	// 20*60*60*24*365 evaluates to 630,720,000 ticks, one year at 20 ticks per second. This value
	// is set as both the maximum and the current no-damage ticks.
	p.setMaximumNoDamageTicks(20 * 60 * 60 * 24 * 365);
	p.setNoDamageTicks(20 * 60 * 60 * 24 * 365);

	Snd send = new Snd().setSender(sender).setTarget(p);

	if (time != 0)
	    plugin.info(this, sender, "setTimedGod", send, "[time]", plugin.getTimeManager().to24hourShort(time * 1000));
	else
	    plugin.info(this, sender, "setUntilRelogGod", send);

	// The target gets no second message when they are the sender or when "-s" was accepted.
	if (p.getName().equalsIgnoreCase(sender.getName()) || silent)
	    return true;

	if (time != 0)
	    plugin.info(this, p, "targetTimedEnabled", send, "[time]", plugin.getTimeManager().to24hourShort(time * 1000));
	else
	    plugin.info(this, p, "targetUntilRelogEnabled", send);

	return true;
    }

}
