/*
 * Lists the server's name ban list ten entries per page. Each line is built from "ipbanlist"
 * message keys, with a hover that shows the ban source, the expiry when one is set, and the users
 * the IP manager links to the ban target. Each line also has a clickable delete symbol that runs
 * unban on that target. The page comes from a "-p:N" argument, and the same prefix is reused for
 * the pagination links.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.DateFormat;

import java.util.Set;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class banlist implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
    }

    @Override
    @CAnnotation(info = "&eBan list", others = false, consoleVar = {0, 1}, regVar = {0, 1})
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Integer page = null;
	for (String one : args) {
	    // Only "-p:" arguments are read; an unparsable number is ignored, and a page left null
	    // falls back to 1.
	    if (one.startsWith("-p:")) {
		try {
		    page = Integer.parseInt(one.replace("-p:", ""));
		} catch (Exception e) {
		}
	    }
	}
	if (page == null)
	    page = 1;

	Set<BanEntry> banList = Bukkit.getBanList(BanList.Type.NAME).getBanEntries();

	// An empty ban list ends the command before any header or pagination is shown.
	if (banList.isEmpty()) {
	    plugin.sendMessage(sender, LC.info_nothingToShow);
	    return true;
	}

	PageInfo pi = new PageInfo(10, banList.size(), page);

	plugin.sendMessage(sender, LC.info_Spliter);

	// Entries come in the Set's iteration order, and PageInfo decides which of them belong to the
	// requested page.
	for (BanEntry one : banList) {
	    if (pi.isBreak())
		break;
	    if (pi.isContinue())
		continue;

	    BanEntry ban = one;
	    String cells = "";
	    int c = 0;
	    Set<CMIUser> users = plugin.getIpManager().getUsers(ban.getTarget());
	    if (users != null) {
		for (CMIUser u : users) {
		    if (u.getName() == null)
			continue;
		    c++;
		    // c counts names, and when it passes 5 a newline follows the comma and c resets to 0,
		    // so the first line holds five names and each later line holds six.
		    if (!cells.isEmpty()) {
			cells += ", ";
		    }
		    if (c > 5) {
			c = 0;
			cells += "\n";
		    }
		    cells += u.getName();
		}
	    }

	    RawMessage rm = new RawMessage();
	    // The expiry and related-users lines are appended to the hover only when they have
	    // content.
	    rm.addText(plugin.getIM("ipbanlist", "list", "[place]", pi.getPositionForOutput(), "[ip]", ban.getTarget(), "[reason]", ban.getReason())).addHoverText(
		plugin.getIM("ipbanlist", "bannedBy", "[source]", ban.getSource()) + (ban.getExpiration() == null ? "" : "\n" + plugin.getIM("ipbanlist", "ends", "[time]", DateFormat.MiliToDate(ban.getExpiration().getTime()))) +
		(cells.isEmpty() ? "" : "\n" + plugin.getIM("ipbanlist", "related", "[list]", cells))
	    ).build();
	    // Clicking the delete symbol runs the command label, then "unban", then this entry's
	    // target.
	    rm.addText(plugin.getMsg(LC.modify_deleteSymbol))
		    .addHoverText(plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", ban.getTarget()))
		    .addCommand(plugin.getCommandManager().getLabel() + " " + unban.class.getSimpleName() + " " + ban.getTarget())
		    .build();
	    rm.show(sender);

	}
	plugin.ShowPagination(sender, pi, plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " ", "-p:");
	return true;
    }
}
