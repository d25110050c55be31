/*
 * Relays a help request to every online player with the helpop inform permission, and to the
 * sender, as a chat line with a hover and a click that suggests a /msg reply to the sender. If
 * nobody received it the sender is told no staff are online. Otherwise a config flag chooses
 * between a confirmation to the sender and a color-translated copy sent to the console.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class helpop implements Cmd {

	@Override
	public void getExtra(ConfigReader cfg) {
		cfg.get("message", "&c[Help]&4[&7[senderDisplayName]&4]&r&c [message]");
		cfg.get("feedback", "&c[Help]&7Your question was submitted to online staff");
		cfg.get("offline", "&c[Help]&7There are no staff members currently online, try later");
	}

	@Override
	@CAnnotation(
	    priority = 48,
	    info = "&eSends message for help to staff members", 
	    args = "[message]", 
	    tab = {}, 
	    explanation = "Requires cmi.command.helpop.inform too see messages",
	    regVar = -100, 
	    consoleVar = -100,
	    ignoreHelpPage = true,
	    others = false
	)
	public Boolean perform(CMI plugin, final CommandSender sender, String[] args) {

		// Joins all arguments with single spaces; no arguments give an empty message.
		String message = "";
		for (String ar : args) {
			if (!message.isEmpty())
				message += " ";
			message += ar;
		}

		Snd send = new Snd();
		send.setSender(sender).setTarget(sender);

		// The console copy fills the template with a color-stripped message, then translates &
		// codes into colors.
		String consoleMsg = ChatColor.translateAlternateColorCodes('&', plugin.getIM(this, "message", send, "[message]", Util.CMIChatColor.stripColor(message)));

		int i = 0;
		for (Player player : Bukkit.getOnlinePlayers()) {
			// Recipients include the sender by name match, and each one raises the count checked
			// below.
			if (PermissionsManager.CMIPerm.command_helpop_inform.hasPermission(player) || player.getName().equals(sender.getName())) {
				RawMessage rm = new RawMessage();

				String senderName = plugin.getMsg(LC.Chat_helpopHover);
				// Placeholders in the hover text are resolved against the sender when it is a
				// player, and with null for the console.
				senderName = plugin.getPlaceholderAPIManager().updatePlaceHolders(sender instanceof Player ? (Player) sender : null, senderName);

				CMIUser user = plugin.getPlayerManager().getUser(sender instanceof Player ? (Player) sender : null);

				// With a URL the template is filled with an empty message, and the text is
				// appended through the chat format manager's hover conversion instead.
				if (plugin.getChatFormatManager().containsUrl(message)) {
					// The click suggests "/msg <name> " only when a user record was found for the
					// sender.
					rm.add(plugin.getIM(this, "message", send, "[message]", ""), senderName, null, user != null ? "/msg " + user.getName() + " " : null);
					plugin.getChatFormatManager().convertHoverOver(rm, message, sender instanceof Player ? (Player) sender : null);
				} else {
					rm.add(plugin.getIM(this, "message", send, "[message]", message), senderName, null, user != null ? "/msg " + user.getName() + " " : null);
				}

				rm.show(player);
				++i;
			}
		}

		if (i == 0) {
			plugin.info(this, sender, "offline");
			return null;
		}

		// Console output happens only when feedback to the sender is turned off.
		if (Config.helpopfeedbackMessage)
			plugin.info(this, sender, "feedback");
		else
			Bukkit.getConsoleSender().sendMessage(consoleMsg);

		return true;
	}

}
