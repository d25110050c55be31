/*
 * Completes the argument being typed. It finds the CMI command by subcommand name, or, under
 * another label or for an unknown subcommand, through an alias whose first line runs a CMI
 * command, shifting the argument position by the arguments the alias already fixes. The tab entry
 * for that position is split into choices, keywords are expanded to online player or world names,
 * and choices are kept when they start with the typed text, ignoring case.
 */
package com.Quarilor.CMI.Modules.TabComplete;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CommandAlias;
import com.Quarilor.CMI.commands.CMICommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Tab completion: a CMI command completes from its annotation's tab list (one entry per argument,
 * choices split by "%%", "playername" for online players, "worlds" for worlds); a custom alias
 * completes as the CMI command its first line runs, or with online player names.
 */
public class TabComplete {

    private final CMI plugin;

    public TabComplete(CMI plugin) {
	this.plugin = plugin;
    }

    public List<String> get(CommandSender sender, String command, String label, String[] args) {
	String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
	// Index of the argument being typed, 0 when there are none yet.
	int place = Math.max(0, args.length - 1);
	CMICommand cmd = plugin.getCommandManager().getCommand(command);
	if (!label.equalsIgnoreCase(plugin.getCommandManager().getLabel()) || cmd == null) {
	    CommandAlias alias = plugin.getAliasManager().getAliasForCommand(command);
	    cmd = null;
	    if (alias != null) {
		String[] clean = alias.getCleanCommand().split(" ");
		if (clean.length > 1 && clean[0].equalsIgnoreCase(plugin.getCommandManager().getLabel())) {
		    cmd = plugin.getCommandManager().getCommand(clean[1]);
		    // For an alias running "cmi tp spawn", clean has 3 words, so place grows by 1 and the
		    // user's first argument completes from tab[1].
		    place += clean.length - 2;
		}
	    }
	}
	List<String> options = new ArrayList<String>();
	// Without a command the only entry is playername, so just the first argument completes, with
	// online names.
	String[] tab = cmd == null ? new String[] { "playername" } : cmd.getAnottation().tab();
	// Positions beyond the tab list complete with nothing.
	if (place < tab.length) {
	    for (String one : tab[place].split("%%")) {
		if (one.equalsIgnoreCase("playername")) {
		    for (Player p : Bukkit.getOnlinePlayers())
			options.add(p.getName());
		} else if (one.equalsIgnoreCase("worlds")) {
		    for (World w : Bukkit.getWorlds())
			options.add(w.getName());
		} else if (!one.isEmpty())
		    options.addAll(Arrays.asList(one));
	    }
	}
	List<String> result = new ArrayList<String>();
	// The typed text is lower-cased already, so matching ignores case; an empty last argument
	// keeps every choice.
	for (String one : options)
	    if (one.toLowerCase().startsWith(last))
		result.add(one);
	return result;
    }
}
