/*
 * Lists, deletes or clears the warnings stored on players. The argument loop picks an action, a
 * user name, a page and a warning position, then a switch applies the action. The list output
 * shows ten warnings per page and gives each one a clickable command that re-enters this command's
 * delete branch with that warning's position, and delete in turn reruns list for the same player.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.Warnings.CMIPlayerWarning;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.DateFormat;

import java.util.Map;

import org.bukkit.command.CommandSender;

public class editwarnings implements Cmd {

    private enum actions {
	delete, clear, clearall, list;
    }

    @Override
    public void getExtra(ConfigReader c) {
	c.get("list", "&7[place]. &e[time] &6by [warnedBy] &cfor: &7[warnedFor]");
	c.get("hover", "&7Expires in: [time]");
	c.get("cleared", "&eAll warnings from player got cleared");
	c.get("allCleared", "&eAll warnings from ALL players got cleared");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eCheck player warnings", args = "(playerName/clearall) (clear)", tab = { "playername%%clearall", "clear%%" }, regVar = {
	0, 1, 2, 3 }, consoleVar = { 1, 2, 3 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// Parsing command line
	String userName = null;
	int page = 1;
	Integer id = null;
	actions action = null;

	// Only the first word matching an action name becomes the action, and only the first remaining
	// word becomes the user name; -p: and -id: values that fail to parse leave page at 1 and id
	// null.
	argLoop: for (String one : args) {
	    if (one.startsWith("-p:")) {
		try {
		    page = Integer.parseInt(one.substring("-p:".length()));
		} catch (Exception e) {
		}
	    } else if (one.startsWith("-id:")) {
		try {
		    id = Integer.parseInt(one.substring("-id:".length()));
		} catch (Exception e) {
		}
	    } else {

		if (action == null) {
		    for (actions one2 : actions.values()) {
			if (one2.name().equalsIgnoreCase(one)) {
			    action = one2;
			    continue argLoop;
			}
		    }
		}

		if (userName == null) {
		    userName = one;
		}
	    }
	}

	// With no action word, a lone player name lists that player's warnings.
	if (action == null)
	    action = actions.list;

	switch (action) {
	case clear:
	    CMIUser u = plugin.getUser(sender, userName, this);
	    if (u == null)
		return null;
	    if (u.getWarnings().isEmpty()) {
		plugin.info("warnings", sender, "noWarnings");
		return true;
	    }
	    u.getWarnings().clear();
	    u.addForDelayedSave();
	    plugin.info(this, sender, "cleared");
	    break;
	case clearall:
	    // Users with no warnings are skipped, so only users whose list actually changed are queued
	    // for a delayed save.
	    for (Map.Entry<?, CMIUser> one : plugin.getPlayerManager().getAllUsers().entrySet()) {
		if (one.getValue().getWarnings().isEmpty())
		    continue;
		one.getValue().getWarnings().clear();
		one.getValue().addForDelayedSave();
	    }

	    plugin.info(this, sender, "allCleared");
	    break;
	case delete:
	    u = plugin.getUser(sender, userName, this);
	    if (u == null)
		return null;
	    if (id == null)
		return false;

	    // id is the 1-based position shown by list, so -id:3 removes list index 2; a position
	    // beyond the list size removes nothing, yet the user is still queued for saving and the
	    // list is shown again.
	    if (u.getWarnings().size() >= id) {
		u.getWarnings().remove(id - 1);
	    }
	    u.addForDelayedSave();
	    plugin.performCommand(sender, plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + u.getName() + " list");
	    break;
	case list:
	    u = plugin.getUser(sender, userName, this);
	    if (u == null)
		return null;

	    if (u.getWarnings().isEmpty()) {
		plugin.info("warnings", sender, "noWarnings");
		return true;
	    }

	    // isContinue skips the warnings before the requested page and isBreak stops after that
	    // page's last entry.
	    PageInfo pi = new PageInfo(10, u.getWarnings().size(), page);

	    for (CMIPlayerWarning one : u.getWarnings()) {
		if (pi.isBreak())
		    break;
		if (pi.isContinue())
		    continue;

		RawMessage m = new RawMessage();
		// A warning without its own reason shows its category's default reason.
		m.addText(plugin.getIM(this, "list", "[place]", pi.getPositionForOutput(), "[time]", DateFormat.MiliToDate(one.getGivenAt()), "[warnedBy]", one.getGivenBy(), "[warnedFor]",
		    one.getReason() == null ? one.getCategory().getDefaultReason() : one.getReason()));
		// The hover shows the time left, computed as given-at plus the category lifetime minus
		// now.
		m.addHoverText(plugin.getIM(this, "hover", "[time]", plugin.getTimeManager().to24hourShort(one.getGivenAt() + one.getCategory().getLifeTime() - System.currentTimeMillis())));
		m.build();

		m.addText(plugin.getMsg(LC.modify_deleteSymbol));
		m.addHoverText(plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", ""));
		// The delete link carries the same position printed as [place], which the delete branch
		// converts back to index id - 1.
		m.addCommand(plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " delete " + u.getName() + " -id:" + pi.getPositionForOutput());
		m.build();

		m.show(sender);
	    }
	    plugin.ShowPagination(sender, pi, this, "-p:");
	    break;
	default:
	    break;
	}

	return true;
    }
}
