/*
 * Sends staff chat messages and toggles a per-player persistent staff chat mode. perform joins the
 * arguments into one string. For a player, the words toggle, on or off edit the UUID collection
 * returned by the chat format manager's getStaffChats. Any other text goes to sendStaffMsg, and
 * also to the BungeeCord manager when bungee staff messages are enabled. sendStaffMsg is static
 * and accepts either a CommandSender or only a name; it renders the configured "message" template
 * for each eligible online player and once for the console.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class staffmsg implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("message", "&2[Staff]&4[&7[senderDisplayName]&4]&r&c [message]");
	cfg.get("toggledOn", "&eA persistent staff chat has been started. You can now write messages in public chat.");
	cfg.get("toggledOff", "&eToggled off Persistent staff chat");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eSends message to staff channel", args = "[message/toggle/on/off]", tab = "toggle%%on%%off", explanation = {}, regVar = -100, consoleVar = -100, ignoreHelpPage = true, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// Arguments are joined with single spaces, so ["hi","all"] becomes "hi all"; with no arguments
	// the empty message is still sent.
	String msg = "";
	for (String one : args) {
	    if (!msg.isEmpty()) {
		msg += " ";
	    }
	    msg += one;
	}

	// The keyword checks require a Player sender; from the console, "toggle", "on" and "off" fall
	// through and are broadcast as ordinary text.
	if (msg.equalsIgnoreCase("toggle") && sender instanceof Player) {
	    UUID p = ((Player) sender).getUniqueId();
	    if (!plugin.getChatFormatManager().getStaffChats().contains(p)) {
		plugin.getChatFormatManager().getStaffChats().add(p);
		plugin.info(this, sender, "toggledOn");
	    } else {
		plugin.getChatFormatManager().getStaffChats().remove(p);
		plugin.info(this, sender, "toggledOff");
	    }
	    return true;
	}

	if (msg.equalsIgnoreCase("on") && sender instanceof Player) {
	    UUID p = ((Player) sender).getUniqueId();
	    plugin.getChatFormatManager().getStaffChats().add(p);
	    plugin.info(this, sender, "toggledOn");
	    return true;
	}

	if (msg.equalsIgnoreCase("off") && sender instanceof Player) {
	    UUID p = ((Player) sender).getUniqueId();
	    plugin.getChatFormatManager().getStaffChats().remove(p);
	    plugin.info(this, sender, "toggledOff");
	    return true;
	}

	// A null senderName makes sendStaffMsg take the name from the sender itself.
	sendStaffMsg(sender, null, msg);

	if (plugin.getChatFormatManager().isBungeeStaffMessages())
	    plugin.getBungeeCordManager().sendStaffMessage(sender.getName(), msg);

	return true;
    }

    public static void sendStaffMsg(CommandSender sender, String senderName, String msg) {

	// _snd supplies the sender and target used to fill placeholders in the template. A CMIUser
	// resolved from senderName replaces the CommandSender, and a name that resolves to no user is
	// kept only as text.
	Snd _snd = new Snd();
	if (sender != null) {
	    _snd.setSender(sender);
	    _snd.setTarget(sender);
	}

	if (senderName != null) {
	    CMIUser senderUser = CMI.getInstance().getPlayerManager().getUser(senderName);
	    if (senderUser != null) {
		_snd.setSender(senderUser);
		_snd.setTarget(senderUser);
	    } else {
		_snd.setSenderName(senderName);
	    }
	}

	// From here senderName is the name compared against online players, so the author always
	// receives their own message even without the permission.
	if (sender != null)
	    senderName = sender.getName();

	// The console copy has colour codes stripped from the user's text before the template's &
	// codes are translated.
	String sConsole = ChatColor.translateAlternateColorCodes('&', CMI.getInstance().getIM(staffmsg.class.getSimpleName(), "message", _snd, "[message]", Util.CMIChatColor.stripColor(msg)));

	for (Player one : Bukkit.getOnlinePlayers()) {
	    // A player receives the message if they hold the staffmsg command permission or are the
	    // sender.
	    if (!PermissionsManager.CMIPerm.command_$1.hasPermission(one, staffmsg.class.getSimpleName())
		    && !one.getName().equals(senderName))
		continue;
	    RawMessage rm = new RawMessage();

	    String hover = CMI.getInstance().getMsg(LC.Chat_staffHover);

	    // su comes from a Player sender, else from senderName; when found, it fills the hover
	    // placeholders and adds "/msg <name> " to the message part.
	    CMIUser su = CMI.getInstance().getPlayerManager().getUser(sender instanceof Player ? (Player) sender : null);
	    if (su == null && senderName != null) {
		su = CMI.getInstance().getPlayerManager().getUser(senderName);
	    }

	    if (sender instanceof Player) {
		hover = CMI.getInstance().getPlaceholderAPIManager().updatePlaceHolders((Player) sender, hover);
	    } else if (su != null) {
		hover = CMI.getInstance().getPlaceholderAPIManager().updatePlaceHolders(su.getUniqueId(), hover);
	    }

	    // When the text contains a URL, the template is filled with an empty [message] and
	    // convertHoverOver appends the text to rm; otherwise the text goes straight into the
	    // template.
	    if (CMI.getInstance().getChatFormatManager().containsUrl(msg)) {
		rm.add(CMI.getInstance().getIM(staffmsg.class.getSimpleName(), "message", _snd, "[message]", ""), hover, null, su != null ? "/msg " + su.getName() + " " : null);
		CMI.getInstance().getChatFormatManager().convertHoverOver(rm, msg, sender instanceof Player ? (Player) sender : null);
	    } else {
		rm.add(CMI.getInstance().getIM(staffmsg.class.getSimpleName(), "message", _snd, "[message]", msg), hover, null, su != null ? "/msg " + su.getName() + " " : null);
	    }
	    rm.show(one);
	}

	Bukkit.getConsoleSender().sendMessage(sConsole);
    }

}
