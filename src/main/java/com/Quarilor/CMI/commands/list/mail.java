/*
 * Handles the player mail command: arguments are parsed into an action, a target name, a page and
 * a message, the target user is resolved, then their mail is listed, sent to or cleared. Listing
 * shows ten mails per page, each with a hover giving the send time and a clickable delete symbol.
 * Sending stores a new mail, notifies an online target with a sound and a message, and queues the
 * user for a delayed save.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.Containers.PlayerMail;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.RawMessages.RawMessageCommand;
import com.Quarilor.CMI.Modules.Sounds.CMISoundPreset;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.DateFormat;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class mail implements Cmd {

    private enum Action {
	List,
	Send,
	Clear,
	Remove;
    }

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("sentMail", "&eMail sent to &6[playerDisplayName]");
	cfg.get("gotMail", "!actionbar!&eYou received mail from &6[senderDisplayName]");
	cfg.get("clearMail", "&eAll mail has been cleared!");
	cfg.get("removedMail", "&eRemoved mail");
	cfg.get("noMailsById", "&eThere is no mail by this id for this player");
	cfg.get("noMails", "&eYou have no mail");
	cfg.get("mailHover", "&e[senderName] /n &e[time]");
	cfg.get("list", "&6[id]. &7[senderDisplayName]&e: [mail] ");
	cfg.get("waitingMail", "&eYou have &6[amount] &emails. Click to check them out.");
    }

    @CAnnotation(priority = 180, info = "&eSend and receive mail",
	args = "[send/clear/read] [playerName] (message)", tab = { "send%%clear%%read", "playername" }, explanation = { }, regVar = -666, consoleVar = -100, others = true)
    @Override
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// Example: "send Steve hi there" gives Send, name Steve and message "hi there"; words before
	// the keyword go into the message, since a name is taken only once an action is set.
	Action action = null;
	int arg = 0;

	String name = null;
	String message = "";
	int page = 1;

	for (String one : args) {

	    // Only the first keyword selects the action, later ones are treated as text
	    if (action == null) {
		switch (one.toLowerCase()) {
		case "list":
		case "read":
		    action = Action.List;
		    continue;
		case "clear":
		    action = Action.Clear;
		    continue;
		case "send":
		    action = Action.Send;
		    continue;
		case "remove":
		    action = Action.Remove;
		    continue;
		default:
		    break;
		}
	    }

	    // With list, -p3 selects page 3; if the rest is not a number, the token falls through to
	    // the name or message.
	    if (action != null && action.equals(Action.List) && one.startsWith("-p")) {
		try {
		    page = Integer.parseInt(one.replace("-p", ""));
		    continue;
		} catch (NumberFormatException e) {
		}
	    }

	    // Numeric tokens after remove are consumed here, so they never become the name or message.
	    if (action != null && action.equals(Action.Remove)) {
		try {
		    Integer.parseInt(one);
		    continue;
		} catch (NumberFormatException e) {
		}
	    }

	    if (message.isEmpty() && name == null && action != null) {
		name = one;
		continue;
	    }

	    if (!message.isEmpty())
		message += " ";
	    message += one;
	}

	// Without any keyword the action is List, and every word already went into the message, so the
	// name stays null.
	if (action == null)
	    action = Action.List;

	// The last flag is true for every action but Send; a null user ends the command with null.
	CMIUser user = plugin.getUser(sender, name, this, !action.equals(Action.Send));
	if (user == null)
	    return null;

	switch (action) {
	case List:

	    if (!PermissionsManager.CMIPerm.command_mail_read.hasPermission(sender, true)) {
		return null;
	    }

	    List<PlayerMail> ms = user.getMails();
	    if (ms.isEmpty()) {
		plugin.info(this, sender, "noMails");
		break;
	    }

	    plugin.sendMessage(sender, LC.info_Spliter);
	    // Mails before the requested page are skipped, and the loop ends once PageInfo reports the
	    // page is done.
	    PageInfo pi = new PageInfo(10, ms.size(), page);

	    for (final PlayerMail one : ms) {
		if (!pi.isEntryOk()) {
		    continue;
		}
		if (pi.isBreak()) {
		    break;
		}
		RawMessage rm = new RawMessage();
		Snd snd = new Snd();

		// A stored sender name of Console maps to the server console; any other name is looked up
		// as a user.
		if (one.getSender().equalsIgnoreCase("Console")) {
		    snd.setSender(Bukkit.getConsoleSender());
		} else {
		    snd.setSender(plugin.getPlayerManager().getUser(one.getSender()));
		}
		snd.setTarget(sender);
		snd.setSenderName(one.getSender());
		
		// For a player, a message with a link leaves the [mail] slot empty and is appended through
		// the hover converter; otherwise the message is color-translated into the line.
		if (sender instanceof Player && plugin.getChatFormatManager().containsUrl(one.getMessage())) {
		    rm.add(plugin.getIM(this, "list", snd, "[id]", pi.getPositionForOutput(), "[mail]", ""),
			plugin.getIM(this, "mailHover", snd, "[time]", DateFormat.MiliToDate(one.getTime())));
		    plugin.getChatFormatManager().convertHoverOver(rm, one.getMessage(), (Player) sender);
		} else {
		    rm.add(plugin.getIM(this, "list", snd, "[id]", pi.getPositionForOutput(), "[mail]", ChatColor.translateAlternateColorCodes('&',  one.getMessage())),
			plugin.getIM(this, "mailHover", snd, "[time]", DateFormat.MiliToDate(one.getTime())));		    
		}

		// Clicking the delete symbol removes this exact mail from the user's list and reruns the
		// command with no arguments, which parses as List.
		RawMessageCommand rcmd = new RawMessageCommand() {
		    @Override
		    public void run(CommandSender sender) {

			user.getMails().remove(one);
			plugin.getCommandManager().performCMICommand(sender, mail.class, "");

		    }
		};

		rm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", ""), rcmd.getCommand());

		rm.show(sender);

	    }
	    // Pagination rebuilds the command as label, mail, list and the user's name, with -p page
	    // tokens matching the parsing above.
	    plugin.ShowPagination(sender, pi, plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " list " + user.getName(), "-p");

	    break;
	case Send:
	    // Send without text returns false before the permission check.
	    if (message.isEmpty())
		return false;

	    if (!PermissionsManager.CMIPerm.command_mail_send.hasPermission(sender, true)) {
		return null;
	    }

	    PlayerMail mail = new PlayerMail(sender.getName(), System.currentTimeMillis(), message);
	    user.addMail(mail, true);
	    Snd snd = new Snd().setSender(sender).setTarget(user);
	    plugin.info(this, sender, "sentMail", snd);
	    if (user.isOnline()) {
		CMISoundPreset.MailNotification.play(user.getPlayer(false));
		plugin.info(this, user, "gotMail", snd);
	    }
	    user.addForDelayedSave();
	    break;
	case Clear:

	    if (!PermissionsManager.CMIPerm.command_mail_clear.hasPermission(sender, true)) {
		return null;
	    }

	    user.getMails().clear();
	    plugin.info(this, sender, "clearMail");
	    user.addForDelayedSave();
	    break;
	default:
	    break;
	}
	return true;
    }
}
