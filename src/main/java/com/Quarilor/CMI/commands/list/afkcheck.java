/*
 * Reports to the sender whether a player is afk and, if so, for how long and why. The last
 * argument names the player. The target must be online and, if vanished, visible to a sending
 * player, otherwise a not-online message is sent.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class afkcheck implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("feedback", "&e[playerDisplayName]&e: &6[status]");
	config.get("feedbackInactive", "&eInactive for past &6[time]");
	config.get("feedbackReason", "&7[reason]");
    }

    @Override
    @CAnnotation(info = "&eCheck players afk status", args = "[playerName]", tab = "playername", regVar = 1, consoleVar = 1, explanation = { }, modules = "afk", others = true)
    public Boolean perform(final CMI plugin, CommandSender sender, String[] args) {
	String name;
	name = null;
	// Only the last argument survives the loop, and with no arguments name stays null.
	for (String one : args) {
	    name = one;
	}

	final CMIUser user = plugin.getUser(sender, name, this, false);
	if (user == null) {
	    return false;
	}

	boolean canSee = true;
	// Console senders keep canSee true, so they can check vanished players.
	if (sender instanceof Player)
	    canSee = ((Player) sender).canSee(user.getPlayer(false));

	// Because the second clause repeats isOnline, this reduces to online and either not vanished
	// or visible to the sender.
	if (user.isOnline() && (!user.isOnline() || !user.isVanished() || canSee)) {
	    Snd snd = new Snd();
	    snd.setSender(sender);
	    snd.setTarget(user);
	    // For an afk user the status is the time since getAfkFrom, formatted by to24hourShort and
	    // followed by the reason line only when a non-empty reason is stored.
	    plugin.info(this, sender, "feedback", snd, "[status]",
		(!user.isAfk() ? plugin.getMsg(LC.afk_off)
		    : plugin.getIM(this, "feedbackInactive", "[time]", plugin.getTimeManager()
			.to24hourShort(System.currentTimeMillis() - user.getAfkInfo().getAfkFrom()))
			+ ((user.getAfkReason() != null && !user.getAfkReason().isEmpty())
			    ? plugin.getIM(this, "feedbackReason", "[reason]", user.getAfkReason()) : "")));
	    
	    return true;
	} else {
	    plugin.sendMessage(sender, LC.info_NotOnline);
	    return null;
	}
    }

}
