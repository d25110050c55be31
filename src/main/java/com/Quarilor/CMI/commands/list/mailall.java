/*
 * Applies one mail action to every known user: send copies the message to each recently active
 * user except the sender, clear empties every mailbox, and remove deletes a mail whose text
 * matches the message. Touched users are queued for a delayed save and the sender gets a count.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PlayerMail;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

public class mailall implements Cmd {

    private enum Action {
	Send,
	Clear,
	Remove;
    }

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("sentMail", "&eSent &6[amount] &email(s)");
	cfg.get("clearMail", "&6[amount] &email(s) have been removed");
	cfg.get("removedMail", "&eRemoved &6[amount] &email(s)");
    }

    @CAnnotation(priority = 180, info = "&eCheck or send mail to all players",
	args = "[send/clear/remove] [message]", tab = "send%%clear%%remove", explanation = { }, regVar = -666, consoleVar = -100, others = false)
    @Override
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Action action = null;
	String message = "";

	// A keyword anywhere sets the action, the last one winning, and keywords never enter the
	// message; other words join with single spaces.
	for (String one : args) {
	    switch (one.toLowerCase()) {
	    case "send":
		action = Action.Send;
		continue;
	    case "clear":
		action = Action.Clear;
		continue;
	    case "remove":
		action = Action.Remove;
		continue;
	    default:
		break;
	    }

	    if (!message.isEmpty())
		message += " ";
	    message += one;
	}

	if (action == null) {
	    return false;
	}
	
	switch (action) {
	case Send:

	    int sent = 0;
	    Iterator<Map.Entry<String, CMIUser>> it = plugin.getPlayerManager().getAllUsers().entrySet().iterator();
	    while (it.hasNext()) {
		CMIUser one = it.next().getValue();

		if (one.getName() == null)
		    continue;

		if (one.getName().equals(sender.getName()))
		    continue;

		// The empty-message check runs per user, so nothing is sent and the reported count stays
		// 0.
		if (message.isEmpty())
		    continue;

		// Days become milliseconds in long arithmetic; 30 days gives 2,592,000,000 ms, past the
		// int range, and users last seen longer ago than that are skipped.
		long cd = plugin.getConfigManager().getPlayerMailAllDays() * 24L * 60L * 60L * 1000L;
		if ((one.getLastLogin() + cd) < System.currentTimeMillis())
		    continue;

		sent++;
		PlayerMail mail = new PlayerMail(sender.getName(), System.currentTimeMillis(), message);
		one.addMail(mail, true);
		Snd snd = new Snd().setSender(sender).setTarget(one);
		if (one.isOnline()) {
		    // Online recipients get the mail command's gotMail text, not a key of this command.
		    plugin.info("mail", one, "gotMail", snd);
		    
		}
		one.addForDelayedSave();

	    }

	    plugin.info(this, sender, "sentMail", "[amount]", sent);
	    break;
	case Clear:

	    int cl = 0;
	    for (Map.Entry<String, CMIUser> one : plugin.getPlayerManager().getAllUsers().entrySet()) {
		// Sizes are summed before clearing, so the count is mails removed; every user is queued
		// for save, even with an empty box.
		cl += one.getValue().getMails().size();
		one.getValue().clearMails();
		one.getValue().addForDelayedSave();
	    }
	    plugin.info(this, sender, "clearMail", "[amount]", cl);
	    break;
	case Remove:

	    int r = 0;
	    for (Map.Entry<String, CMIUser> one : plugin.getPlayerManager().getAllUsers().entrySet()) {
		CMIUser user = one.getValue();
		List<PlayerMail> ms = user.getMails();
		if (ms.isEmpty()) {
		    continue;
		}
		// Only the first matching mail of each user is removed
		for (PlayerMail mail : new ArrayList<>(ms)) {
		    if (mail.getMessage().equalsIgnoreCase(message)) {
			user.removeMail(mail);
			one.getValue().addForDelayedSave();
			r++;
			break;
		    }
		}
	    }
	    plugin.info(this, sender, "removedMail", "[amount]", r);
	    break;
	default:
	    break;
	}
	return true;
    }

}
