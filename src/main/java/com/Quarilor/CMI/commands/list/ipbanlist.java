/*
 * Lists the server's IP bans ten per page as clickable chat lines. Each entry shows its position,
 * IP and reason. Hovering shows the ban source, the expiry if any, and the accounts known on that
 * IP, and a delete symbol runs the unban command for that IP. Pagination links append a "-p:" page
 * argument back to this command.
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

public class ipbanlist implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("list", "&e[place]. &7[ip] &e- &6[reason]  ");
	config.get("bannedBy", "&7Banned by: &f[source]");
	config.get("ends", "&7Ends: &f[time]");
	config.get("related", "&7Related accounts:\n&f[list]");
    }

    @Override
    @CAnnotation(info = "&eBan ip list", regVar = { 0, 1 }, consoleVar = { 0, 1 }, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Integer page = null;

	// Only "-p:<n>" arguments count, and a bad number is ignored, so the page stays 1 unless some
	// valid one appears.
	for (String one : args) {
	    if (!one.startsWith("-p:"))
		continue;
	    try {
		page = Integer.parseInt(one.replace("-p:", ""));
	    } catch (Exception e) {
	    }
	}

	if (page == null)
	    page = 1;

	Set<BanEntry> bans = Bukkit.getBanList(BanList.Type.IP).getBanEntries();

	if (bans.isEmpty()) {
	    plugin.sendMessage(sender, LC.info_nothingToShow);
	    return true;
	}

	// Entries are walked in the set's order, with isContinue skipping those before the requested
	// page and isBreak ending the walk after it.
	PageInfo pi = new PageInfo(10, bans.size(), page);

	plugin.sendMessage(sender, LC.info_Spliter);

	for (BanEntry one : bans) {
	    if (pi.isBreak())
		break;
	    if (pi.isContinue())
		continue;

	    BanEntry ip = one;
	    String related = "";
	    int i = 0;

	    Set<CMIUser> users = plugin.getIpManager().getUsers(ip.getTarget());

	    if (users != null)
		for (CMIUser u : users) {
		    if (u.getName() == null)
			continue;
		    i++;
		    if (!related.isEmpty())
			related += ", ";
		    if (i > 5) {
			i = 0;
			related += "\n";
		    }
		    related += u.getName();
		}

	    RawMessage rm = new RawMessage();
	    rm.addText(plugin.getIM(this, "list", "[place]", pi.getPositionForOutput(), "[ip]", ip.getTarget(), "[reason]", ip.getReason()))
		.addHoverText(
		    plugin.getIM(this, "bannedBy", "[source]", ip.getSource())
		    + (ip.getExpiration() == null ? "" : "\n" + plugin.getIM(this, "ends", "[time]", DateFormat.MiliToDate(ip.getExpiration().getTime())))
		    + (related.isEmpty() ? "" : "\n" + plugin.getIM(this, "related", "[list]", related))
		).build();
	    // The second text piece is a delete symbol whose click runs "<label> unban <ip>".
	    rm.addText(plugin.getMsg(LC.modify_deleteSymbol))
		.addHoverText(plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", ip.getTarget()))
		.addCommand(plugin.getCommandManager().getLabel() + " " + unban.class.getSimpleName() + " " + ip.getTarget())
		.build();
	    rm.show(sender);
	}
	plugin.ShowPagination(sender, pi, plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " ", "-p:");

	return true;
    }

}
