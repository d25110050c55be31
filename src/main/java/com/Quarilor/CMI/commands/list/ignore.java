/*
 * Toggles whether the sender ignores another user. The target's unique id is added to the sender's
 * ignore collection or, if it is already there, removed, and the change is queued for a delayed
 * save.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ignore implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("ignoring", "&eYou are now ignoring &6[playerDisplayName]");
	c.get("removed", "&eYou are no longer ignoring &6[playerDisplayName]");
	c.get("ignoringYou", "&6[playerDisplayName] &eis ignoring you");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eIgnore a player, or stop ignoring him", args = "[playerName]", tab = "playername", explanation = {}, regVar = 1, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	CMIUser target = plugin.getUser(sender, args[0], this, false);
	if (target == null)
	    return null;

	// A player already ignored is taken off the list.
	CMIUser user = plugin.getPlayerManager().getUser((Player) sender);
	// Relies on add returning false when the id is already present; that result both selects the
	// removal and picks the removed text below.
	boolean ignoring = user.getIgnores().add(target.getUniqueId());
	if (!ignoring)
	    user.getIgnores().remove(target.getUniqueId());
	// Queued after either branch, so additions and removals are both stored.
	user.addForDelayedSave();

	plugin.info(this, sender, ignoring ? "ignoring" : "removed", target);
	return true;
    }
}
