/*
 * Broadcasts an emote-style line from the sender to every online player. The arguments are joined
 * with single spaces, and players who are muted are refused while Config.MuteNoPm is on. When
 * isColorsMe is enabled, colour codes are filtered by sender for the me colour type. The formatted
 * line is then filled in separately for each recipient.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class me_2 implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("format", "&5* [senderDisplayName] &5[message]");
    }

    @Override
    @CAnnotation(info = "&eSends special message to all players", args = "[message]", regVar = -100, consoleVar = -100, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String message = "";
	for (String one : args) {
	    if (!message.isEmpty())
		message += " ";
	    message += one;
	}

	if (sender instanceof Player) {
	    CMIUser user = plugin.getPlayerManager().getUser((Player) sender);
	    // Only players are mute-checked, so the console always gets through. The reply shows the
	    // remaining mute time and appends the reason only when one is set.
	    if (user.isMuted() && Config.MuteNoPm) {
		plugin.info("mute", sender, "muted", "[time]", plugin.getTimeManager()
		    .to24hourShort(Long.valueOf(user.getMutedUntil() - System.currentTimeMillis()))
		    + (user.getMutedReason() == null ? "" : plugin.getIM("mute", "reason", "[reason]", user.getMutedReason())));
		return null;
	    }
	}

	if (plugin.getConfigManager().isColorsMe())
	    message = plugin.getUtilManager().cleanFromColorCodes(sender, message, colorlimits.CMIColorTypes.me, false);

	Snd send = new Snd().setSender(sender);

	String msg = plugin.getIM(this, "format", "[message]", message);

	// One Snd is reused with its target swapped per player, so the target placeholders resolve
	// differently for each recipient.
	for (Player one : Bukkit.getOnlinePlayers()) {
	    send.setTarget(one);
	    one.sendMessage(plugin.getLM().updateSnd(send, msg));
	}

	return true;
    }

}
