/*
 * Turns block place/break mirroring on or off for the calling player. getExtra registers the
 * message texts and loads a configurable name and description for every
 * MirrorManager.MirrorAction. perform opens the mirror GUI and registers the player on start, and
 * unregisters the player on stop.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Mirror.MirrorManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class mirror implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("started", "&eMirroring started");
	c.get("stopped", "&6Mirroring stopped");
	c.get("tooFar", "&cYou are too far from mirror center (max &6[blocks] &cblocks). Feature is paused!");

	c.get("title", "Mirror");
	c.get("notSet", "&cCenter not set");
	c.get("set", "&2Center set");

	c.get("noBlocks", "&cNot enough blocks");
	c.get("used", "&7Used: &7[blocks]");

	// Each action's current description is passed as the default, so a missing config entry leaves
	// it unchanged.
	for (MirrorManager.MirrorAction one : MirrorManager.MirrorAction.values()) {
	    one.setName(c.get("Action.Name." + one.name(), one.name()));
	    one.setDesc(c.get("Action.Desc." + one.name(), one.getDesc()));
	}

    }

    @Override
    @CAnnotation(priority = 65, info = "&eStarts block place/break mirroring.", args = "(start/stop)", tab = {}, explanation = {},
	    regVar = { 0, 1 }, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// The sender is cast to Player without a check.
	Player player = (Player) sender;
	CMIUser user = plugin.getPlayerManager().getUser(player);

	// No argument means start. Matching is case-sensitive, so "Start" or "STOP" matches neither
	// branch.
	if (args.length == 0 || args[0].equals("start")) {
	    plugin.getMirrorManager().openNewGui(user);
	    plugin.getMirrorManager().addMirroring(player);
	    plugin.info(this, sender, "started");
	    return true;
	}
	if (args[0].equals("stop")) {
	    plugin.getMirrorManager().removeMirroring(player);
	    plugin.info(this, sender, "stopped");
	    return true;
	}

	// Any other argument also returns true without doing anything or sending a message.
	return true;
    }

}
