/*
 * Searches registered commands by keyword and prints a paged, clickable list of them. Arguments of
 * the form -p:N set the page. Every other argument replaces the lowercased keyword, so only the
 * last one counts. A command matches when its name, args text, info text or any explanation line
 * contains the keyword. With no keyword, every command that is not hidden is listed. Each line
 * hovers with the command's localized help info and carries "/<label> <name> ?" as its click text.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PInfo;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.CMICommand;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.bukkit.command.CommandSender;

public class checkcommand implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("list", "&e[place]. &f[command] &7[args]");
	config.get("hover", "&e[desc]");
	config.get("variableColor", "&f");
    }

    @Override
    @CAnnotation(
	    info = "&eSearch for possible commands by keyword",
	    args = "(key word)",
	    regVar = { 0, 1, 2 },
	    consoleVar = { 0, 1, 2 },
	    others = false
	    )
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Integer pageNumber = null;
	String keyWord = null;

	for (String one : args) {
	    if (one.startsWith("-p:")) {
		try {
		    // A "-p:" value that is not a number falls through and becomes the keyword itself.
		    pageNumber = Integer.parseInt(one.replace("-p:", ""));
		    continue;
		} catch (Exception ev) {
		}
	    }

	    keyWord = one.toLowerCase();
	}

	if (pageNumber == null)
	    pageNumber = 1;

	// Keying by command collapses repeated matches to one entry. HashMap order is unspecified, so
	// page contents follow hash order rather than name order.
	Map<CMICommand, PInfo> matched = new HashMap<CMICommand, PInfo>();

	if (keyWord != null) {
	    for (Entry<String, CMICommand> one : plugin.getCommandManager().getCommands().entrySet()) {
		CMICommand command = one.getValue();
		if (command.getAnottation().hidden())
		    continue;
		// The checks run from the cheapest field to the explanation lines, and the first hit moves
		// on to the next command.
		if (command.getName().contains(keyWord)) {
		    matched.put(command, new PInfo(command.getName(), command.getAnottation().info()));
		    continue;
		}
		if (command.getAnottation().args().toLowerCase().contains(keyWord)) {
		    matched.put(command, new PInfo(command.getName(), command.getAnottation().info()));
		    continue;
		}
		if (command.getAnottation().info().toLowerCase().contains(keyWord)) {
		    matched.put(command, new PInfo(command.getName(), command.getAnottation().info()));
		    continue;
		}
		// Several matching explanation lines put the same command again, which still leaves a
		// single entry.
		if (command.getAnottation().explanation() != null && command.getAnottation().explanation().length > 0) {
		    for (String text : command.getAnottation().explanation()) {
			if (text.toLowerCase().contains(keyWord))
			    matched.put(command, new PInfo(command.getName(), command.getAnottation().info()));
		    }
		}
	    }
	} else {
	    for (Entry<String, CMICommand> one : plugin.getCommandManager().getCommands().entrySet()) {
		CMICommand command = one.getValue();
		if (command.getAnottation().hidden())
		    continue;
		matched.put(command, new PInfo(command.getName(), command.getAnottation().info()));
	    }
	}

	int perPage = 10;
	PageInfo pi = new PageInfo(perPage, matched.size(), pageNumber);

	plugin.sendMessage(sender, LC.info_Spliter);
	for (Entry<CMICommand, PInfo> one : matched.entrySet()) {

	    // Entries before the requested page are skipped, and the loop stops once PageInfo reports
	    // a break, so only that page is sent.
	    if (!pi.isEntryOk())
		continue;
	    if (pi.isBreak())
		break;

	    RawMessage rm = new RawMessage();
	    rm.add(plugin.getIM(this, "list", "[place]", pi.getPositionForOutput(), "[command]", one.getKey().getName(), "[args]", one.getKey().getTranslatedArgs()),
		   plugin.getIM(this, "hover", "[desc]", plugin.getLM().getMessage("command." + one.getKey().getName() + ".help.info")),
		   Util.CMIChatColor.stripColor("/" + plugin.getCommandManager().getLabel() + " " + one.getKey().getName() + " " + "?"));
	    rm.show(sender);
	}

	// Pagination reuses the class name, the keyword and the "-p:" prefix, so page clicks go back
	// through the parser above.
	plugin.ShowPagination(sender, pi, "cmi " + getClass().getSimpleName() + (keyWord == null ? "" : " " + keyWord), "-p:");
	return true;
    }
}
