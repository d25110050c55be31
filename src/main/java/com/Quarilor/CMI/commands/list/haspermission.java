/*
 * Explains how a permission node resolves for a player. perform splits the arguments into a player
 * name and a node, then reads any explicitly set entry through the permissions manager. It then
 * picks one status message: hard-set from that entry, or, with no entry, OP, granted by default,
 * or not set. It prints a divider, a title and an OP note where relevant, followed by the chosen
 * status.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class haspermission implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("title", "&6[playerDisplayName] &e-> &6[permission]");
	c.get("none", "&ePermission is not set for player and he is not OP. Results to &6[state]");
	c.get("softSet", "&eSet by plugin.yml to &6[state]");
	c.get("hardSet", "&eHard set to &6[state] &eby some plugin");
	c.get("notHardSet", "&eNot hard set, can result to &cFalse &ein some cases");
	c.get("ops", "&eResults to &6[state] &ebecause player is OP");
    }

    @Override
    @CAnnotation(priority = 110, info = "&eCheck if player has particular permission", args = "(playerName) [permissionNode]", tab = "playername", explanation = {}, regVar = { 1, 2 }, consoleVar = 2, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String permission = null;
	String playerName = null;

	// First argument without a dot is the player name, anything else is the permission node
	for (String one : args) {
	    // The first argument without a dot is taken as the player; after that, every argument
	    // becomes the node and the last one wins. "Steve fly" checks fly for Steve, while
	    // "cmi.fly" alone leaves the player name null.
	    if (one.contains(".") || playerName != null)
		permission = one;
	    else
		playerName = one;
	}

	Player target = plugin.getTarget(sender, playerName, this);

	if (target == null)
	    return null;
	// A command with no node stops with false after the target has been resolved.
	if (permission == null)
	    return false;

	Snd snd = new Snd().setSender(sender).setTarget(target);

	// A leading "-" is stripped before every lookup, so "-cmi.fly" checks "cmi.fly".
	PermissionAttachmentInfo pai = plugin.getPermissionsManager().getSetPermission(target, permission.startsWith("-") ? permission.substring(1, permission.length()) : permission);
	String msg = pai == null ? plugin.getIM(this, "none", "[state]", Boolean.valueOf(false)) : plugin.getIM(this, "hardSet", "[state]",
	    Boolean.valueOf(pai.getValue()));

	// Later assignments override earlier ones: with no set entry, a passing hasPermission gives
	// softSet, and OP status overrides that with ops. An existing entry always keeps the hardSet
	// message.
	if (target.hasPermission(permission.startsWith("-") ? permission.substring(1, permission.length()) : permission) && pai == null)
	    msg = plugin.getIM(this, "softSet", "[state]", Boolean.valueOf(true));

	if (target.isOp() && pai == null)
	    msg = plugin.getIM(this, "ops", "[state]", Boolean.valueOf(true));

	plugin.sendMessage(sender, LC.info_Spliter);
	plugin.info(this, sender, "title", snd, "[permission]", permission.startsWith("-") ? permission.substring(1, permission.length()) : permission);
	// The notHardSet note is shown only for an OP who has no explicit entry, just before the ops
	// message.
	if (pai == null && target.isOp())
	    plugin.info(this, sender, "notHardSet", snd);
	plugin.sendMessage(sender, msg);
	return true;
    }
}
