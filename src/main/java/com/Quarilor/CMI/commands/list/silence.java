/*
 * Flips the sender's silence mode and replies with enabled or disabled according to the new state.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class silence implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("enabled", "&eSilence mode enabled");
	c.get("disabled", "&eSilence mode disabled");
	c.get("inMode", "&eThis player is in silence mode");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eToggle silence mode", args = "", explanation = {}, regVar = 0, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	CMIUser user = plugin.getPlayerManager().getUser((Player) sender);
	// The state is read again after it is set, so the reply follows the new value rather than the
	// old one.
	user.setSilenceMode(!user.isSilenceMode());
	plugin.info(this, sender, user.isSilenceMode() ? "enabled" : "disabled");
	return true;
    }
}
