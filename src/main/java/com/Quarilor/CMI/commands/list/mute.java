/*
 * Mutes a player for a time parsed from the arguments, stores an optional reason and announces the
 * mute. perform reads each argument in turn. The first argument that matches a known user becomes
 * the name, a parsable time range sets the duration in seconds, and "-s" makes the mute silent.
 * The remaining words are joined into the reason. The mute is stored as an absolute expiry
 * timestamp and clears any shadow mute. The sender, the muted player and the server are then
 * notified, unless the mute is silent.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.TimeManager;

import java.util.Arrays;
import java.util.HashSet;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class mute implements Cmd {
    @Override
    public void getExtra(ConfigReader c) {
	c.get("mutedFor", "&e[playerDisplayName] muted for &6[time]");
	c.get("muted", "&eYou are muted for &6[time]");
	c.get("reason", "&eReason: &7[reason]");
    }

    @Override
    @CAnnotation(priority = 240, info = "&eMute player", args = "[playerName] (time) (-s) (reason)", tab = { "playername", "1m%%", "-s%%" }, explanation = {
	"Examples: ", "/cmi mute quarilor 1m", "/cmi mute quarilor 1h", "/cmi mute quarilor 1h For swearing" }, regVar = -100, consoleVar = -100, others = false)
    public Boolean perform(CMI plugin, final CommandSender sender, String[] args) {

	// The duration defaults to 3600 seconds, one hour, when no argument parses as a time.
	Long time = (long) 3600;
	String name = null;
	boolean silent = false;
	String reason = "";

	for (String one : args) {
	    if (name == null && plugin.getPlayerManager().getUser(one) != null) {
		name = one;
		continue;
	    } else if (args.length > 0) {
		try {
		    Long stime = TimeManager.timeModifier.getTimeRangeFromString(one);
		    if (stime != null) {
			time = stime;
			continue;
		    }
		} catch (Exception e) {
		}
	    }

	    if (one.equalsIgnoreCase("-s")) {
		silent = true;
	    } else {
		// If no argument matched a known user, the first leftover word still becomes the name for
		// the lookup below.
		if (name == null) {
		    name = one;
		} else {
		    if (!reason.isEmpty()) {
			reason += " ";
		    }
		    reason += one;
		}

	    }
	}

	CMIUser user = plugin.getUser(sender, name, this, true, false);
	if (user == null)
	    return null;

	// Senders can't mute themselves; returning false ends the command before anything changes.
	if (sender.getName().equals(user.getName()))
	    return false;

	// A negative duration becomes 0, so the mute expires right away. Seconds are turned into
	// milliseconds: 3600 gives now + 3,600,000.
	time = time > 0 ? time : 0;
	user.setMutedUntil(System.currentTimeMillis() + time * 1000);

	user.setShadowMutedUntil(null);

	// An empty reason leaves any earlier stored reason in place.
	if (!reason.isEmpty()) {
	    user.setMutedReason(reason);
	}
	user.addForDelayedSave();

	Snd snd = new Snd().setSender(sender).setTarget(user);
	plugin.sendMessage(sender, plugin.getIM(this, "mutedFor", "[time]", plugin.getTimeManager().to24hourShort(time * 1000), snd)
	    + (reason.isEmpty() ? "" : plugin.getIM(this, "reason", "[reason]", reason)));

	if (!silent && user.isOnline()) {
	    plugin.sendMessage(user, plugin.getIM(this, "muted", "[time]", plugin.getTimeManager().to24hourShort(time * 1000), snd)
		+ (reason.isEmpty() ? "" : plugin.getIM(this, "reason", "[reason]", reason)));
	}

	if (!silent) {
	    plugin.broadcastMessage(sender,
		plugin.getIM(this, "mutedFor", "[time]", plugin.getTimeManager().to24hourShort(time * 1000), snd)
		    + (reason.isEmpty() ? "" : plugin.getIM(this, "reason", "[reason]", reason)),
		false,
		user.isOnline() ? new HashSet<Player>(Arrays.asList(user.getPlayer())) : null);
	}
	return true;
    }
}
