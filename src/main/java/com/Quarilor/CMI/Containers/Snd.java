/*
 * Collects the parties of a message so the language manager can fill its name placeholders. The
 * setters chain, and each overload turns what it is given (a command sender, a player, an offline
 * player or a plugin user) into a sender, a target sender and the matching user. The getters then
 * pick a name from whatever is known. When a party is missing they fall back to the localized
 * console name or an empty string, so a message can still be filled.
 */
package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Who a message is about: its sender, its target player and its source, for the [sender...],
 * [player...] and [source...] placeholders.
 */
public class Snd {

    private CommandSender sender;
    private String senderName;
    private CMIUser targetUser;
    private CommandSender target;
    private CMIUser sourceUser;

    public Snd setSender(CommandSender sender) {
	this.sender = sender;
	return this;
    }

    public Snd setSender(CMIUser user) {
	// For a user with no online player, sender stays null but the user's name is kept, so
	// getSenderName can still show them.
	this.sender = user == null ? null : user.getPlayer(false);
	if (this.sender == null && user != null)
	    this.senderName = user.getName();
	return this;
    }

    public Snd setSenderName(String senderName) {
	this.senderName = senderName;
	return this;
    }

    public Snd setTarget(CommandSender target) {
	this.target = target;
	// Only a player target gets a user; a console target leaves targetUser null.
	this.targetUser = target instanceof Player ? CMI.getInstance().getPlayerManager().getUser((Player) target) : null;
	return this;
    }

    public Snd setTarget(Player target) {
	return setTarget((CommandSender) target);
    }

    public Snd setTarget(OfflinePlayer target) {
	// An online player is also a CommandSender and takes the ordinary path. An offline one gets no
	// sender target, but its user is looked up by UUID, so names still come from the user.
	if (target instanceof CommandSender)
	    return setTarget((CommandSender) target);
	this.target = null;
	this.targetUser = target == null ? null : CMI.getInstance().getPlayerManager().getUser(target.getUniqueId());
	return this;
    }

    public Snd setTarget(CMIUser user) {
	this.targetUser = user;
	// The sender target is filled only while the user's player is online.
	this.target = user == null ? null : user.getPlayer(false);
	return this;
    }

    public Snd setSource(CMIUser user) {
	this.sourceUser = user;
	return this;
    }

    public Snd setSource(Player player) {
	this.sourceUser = player == null ? null : CMI.getInstance().getPlayerManager().getUser(player);
	return this;
    }

    public CommandSender getSender() {
	return sender;
    }

    public CommandSender getTarget() {
	return target;
    }

    public CMIUser getTargetUser() {
	return targetUser;
    }

    public CMIUser getSourceUser() {
	return sourceUser;
    }

    public String getSenderName() {
	if (senderName != null)
	    return senderName;
	// An explicit name wins. Otherwise a player gives its own name, any other sender (such as the
	// console) the localized console word, and no sender an empty string.
	return sender == null ? "" : sender instanceof Player ? sender.getName() : CMI.getInstance().getMsg(LC.info_Console);
    }

    public String getSenderDisplayName() {
	return sender instanceof Player ? ((Player) sender).getDisplayName() : getSenderName();
    }

    public String getTargetName() {
	// The user's name comes first, then a name from setTargetName, but only when no sender target
	// is set; after that come the sender target and the console fallback.
	if (targetUser != null)
	    return targetUser.getName();
	if (target == null && targetName != null)
	    return targetName;
	return target == null ? "" : target instanceof Player ? target.getName() : CMI.getInstance().getMsg(LC.info_Console);
    }

    public String getTargetDisplayName() {
	// Without a user there is no display name, so the plain target name is used.
	if (targetUser != null)
	    return targetUser.getDisplayName();
	return getTargetName();
    }

    private String targetName;

    /**
     * The name shown for a target that is no player, such as a banned address.
     */
    public Snd setTargetName(String targetName) {
	this.targetName = targetName;
	return this;
    }

    public Snd() {
    }

    /**
     * Goes through the setters, so the target user is looked up just as setTarget does it.
     */
    public Snd(CommandSender sender, CommandSender target) {
	setSender(sender);
	setTarget(target);
    }
}
