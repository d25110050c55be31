/*
 * Sends a private message from the sender to a named player, either across the proxy network or to
 * someone on this server. perform first stops muted players when muting also blocks private
 * messages. It then joins the arguments after the name into one text and takes one of two paths.
 * If proxy messages are enabled and the target is on another server, checks use the proxy player
 * record and the proxy manager delivers the message. Otherwise the local user is checked for
 * visibility, whether it accepts messages and group permission before the chat format manager
 * sends it. Each refusal sends a notice and returns null.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.BungeeCord.BungeePlayer;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class msg implements Cmd {
    @Override
    public void getExtra(ConfigReader c) {
	c.get("TargetMsg", "&7[&8[senderDisplayName] &7-> &8me&7]&r&f [message]");
	c.get("SenderMsg", "&7[&8me &7-> &8[playerDisplayName]&7]&r&f [message]");
	c.get("consoleMsg", "[[senderDisplayName] -> [playerDisplayName]] [message]");
	c.get("noPM", "&cPlayer is not accepting private messages now");
	c.get("badGroup", "&cCan't send private messages to this group of players");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eSends message to player", args = "[playerName] [message]", tab = "playername", explanation = {
	"If message starts with ! then clean message without sender name will be shown",
	"Requires cmi.command.msg.clean permission",
	"If message starts with !- then clean message without sender name will be shown and without option to reply",
	"Requires cmi.command.msg.noreply permission" }, regVar = { -100, -1 }, consoleVar = { -100, -1 }, ignoreHelpPage = true, others = false)
    public Boolean perform(CMI plugin, final CommandSender sender, String[] args) {

	// Only players carry a mute state, so console senders skip this check; the notice shows the
	// remaining time and adds the reason only when one is stored.
	if (sender instanceof Player) {
	    CMIUser user = plugin.getPlayerManager().getUser((Player) sender);
	    if (user.isMuted() && Config.MuteNoPm) {
		plugin.info("mute", sender, "muted", "[time]", plugin.getTimeManager().to24hourShort(user.getMutedUntil() - System.currentTimeMillis())
		    + (user.getMutedReason() == null ? "" : plugin.getIM("mute", "reason", "[reason]", user.getMutedReason())));
		return null;
	    }
	}

	String name = args[0];
	String newMessage = "";

	// args[0] is the target name, so the message is everything from index 1 on; e.g.
	// ["Bob","hi","there"] gives "hi there", and a lone name gives an empty message.
	List<String> newMessageL = Arrays.asList(Arrays.copyOfRange(args, 1, args.length));
	for (String one : newMessageL) {
	    if (!newMessage.isEmpty()) {
		newMessage += " ";
	    }
	    newMessage += one;
	}

	// Typed colors are removed before URL handling, and only cleanFromColorCodes later decides,
	// per sender, which colors may stay.
	newMessage = plugin.getChatFormatManager().updateUrl(Util.CMIChatColor.deColorize(newMessage));

	// All three conditions must hold; a target that is present on this server always falls through
	// to the local path below.
	if (plugin.getChatFormatManager().isBungeeMessages() && plugin.getBungeeCordManager().isBungeeCord() && plugin.getBungeeCordManager().isPlayerOnAnotherServer(name)) {

	    if (plugin.getConfigManager().isColorsPrivateMessage()) {
		newMessage = plugin.getUtilManager().cleanFromColorCodes(sender, newMessage, colorlimits.CMIColorTypes.privatemessage, false);
	    }

	    BungeePlayer bplayer = plugin.getBungeeCordManager().getBungeePlayer(name);
	    // A missing proxy record is reported as "not online". So is a vanished target when a
	    // player sender lacks the vanish permission, and in that case the reply does not reveal
	    // the target.
	    if (bplayer == null || sender instanceof Player && bplayer.getVanished() && !PermissionsManager.CMIPerm.command_msg_vanish.hasPermission(sender)) {
		plugin.sendMessage(sender, LC.info_NotOnline);
		return null;
	    }

	    CMIUser pu = plugin.getPlayerManager().getUser(bplayer.getUniqueId());
	    // The ignore and silence checks need both a local record for the target and a player
	    // sender; the console skips them.
	    if (pu != null && sender instanceof Player) {
		if (pu.isIgnoring(((Player) sender).getUniqueId()) && !PermissionsManager.CMIPerm.command_ignore_bypass.hasPermission(sender)) {
		    plugin.sendMessage(sender, LC.info_NotOnline);
		    return null;
		}
		if (pu.isSilenceMode() && !PermissionsManager.CMIPerm.command_silence_bypass.hasPermission(sender)) {
		    plugin.sendMessage(sender, LC.info_NotOnline);
		    return null;
		}
	    }

	    plugin.getBungeeCordManager().sendPrivateMessage(sender.getName(), name, newMessage);
	    plugin.getChatFormatManager().sendMessage(sender.getName(), bplayer.getName(), newMessage);
	    return true;
	}

	CMIUser user = plugin.getPlayerManager().getUser(name);

	Player target = user == null ? null : user.getPlayer(false);

	// A name with no user, or with no player on this server, is rejected unless it names the
	// console, either literally or by the localized console label with colors stripped. A player
	// who is known but offline is rejected too. After this, target is null only when messaging the
	// console.
	if (user == null && !args[0].equalsIgnoreCase("console")
	    && !args[0].equalsIgnoreCase(Util.CMIChatColor.stripColor(plugin.getMsg(LC.info_Console)))
	    || target == null && !args[0].equalsIgnoreCase("console")
	    && !args[0].equalsIgnoreCase(Util.CMIChatColor.stripColor(plugin.getMsg(LC.info_Console)))
	    || target != null && !target.isOnline()) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}

	// A target the sender can't see counts as absent unless the target's vanish settings allow
	// private messages or the sender has the vanish permission.
	if (target != null && sender instanceof Player && !((Player) sender).canSee(target)
	    && (user != null ? !user.getVanish().is(vanishedit.VanishAction.PrivateMessages) : true) && !PermissionsManager.CMIPerm.command_msg_vanish.hasPermission(sender)) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}

	// targetuser is set only when the user also resolved to a player, so the check for whether the
	// target accepts messages is skipped for the console.
	CMIUser targetuser = target == null || user == null ? null : user;

	if (target != null && targetuser != null && sender instanceof Player && !targetuser.isAcceptingPM() && !PermissionsManager.CMIPerm.command_msg_togglebypass.hasPermission(sender)) {
	    plugin.info(this, sender, "noPM");
	    return null;
	}

	if (Config.PrivateMessagesGroups) {
	    if (user != null && user.isOnline()) {
		String group = user.getGroupName();
		// An empty group name imposes no restriction; otherwise the sender needs the send
		// permission for that exact group.
		if (!group.isEmpty() && !PermissionsManager.CMIPerm.command_msg_$1_send.hasPermission(sender, group)) {
		    plugin.info(this, sender, "badGroup");
		    return null;
		}
	    }
	}

	// Console senders always go through color cleaning; players do only when private-message
	// colors are enabled.
	if (plugin.getConfigManager().isColorsPrivateMessage() || !(sender instanceof Player)) {
	    newMessage = plugin.getUtilManager().cleanFromColorCodes(sender, newMessage, colorlimits.CMIColorTypes.privatemessage, false);
	}

	plugin.getChatFormatManager().sendMessage(sender, target, newMessage);

	return true;
    }

}
