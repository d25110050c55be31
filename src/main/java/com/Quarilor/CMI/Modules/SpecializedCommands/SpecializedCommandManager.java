/*
 * Runs command lists line by line through process, which sends plain lines as the given sender and
 * handles prefixed lines by the prefix regex. The public entries copy the list and start at index
 * 0, passing the player, or null when the lines run without one. A delay line stops the current
 * pass and schedules the remaining lines, so everything after it runs later from the copied list.
 * The click-type entry first drops or unwraps lines tagged with a click type and then runs the
 * rest as the player.
 */
package com.Quarilor.CMI.Modules.SpecializedCommands;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIInteractType;
import com.Quarilor.CMI.Locale.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Runs lists of command lines. A line may start with a prefix: "delay! 5" runs the lines after it
 * 5 seconds later, "fromConsole! " (or "asConsole! ") runs it from the console, "asPlayer! " as the
 * player, "perm:[node]! " only when the player has the node, "msg! [name] [text]" sends a text to
 * an online player, "broadcast! ", "title! ", "subtitle! " show a text to everyone and "kickall! "
 * kicks everyone with a text.
 */
public class SpecializedCommandManager {

    /**
     * Case-insensitive; the prefix must be followed by "!" and then a space or the end of the
     * line, so "Delay! 5" gives group "Delay" and "perm:cmi.fly! fly" gives "perm:cmi.fly"; a node
     * can't hold a space or "!".
     */
    private static final Pattern prefix = Pattern.compile("^(?i)(delay|fromconsole|asconsole|asplayer|msg|broadcast|title|subtitle|kickall|perm:[^ !]+)!( |$)");

    private final CMI plugin;

    public SpecializedCommandManager(CMI plugin) {
	this.plugin = plugin;
    }

    public boolean isSpecializedCommand(String cmd) {
	// Strips a leading slash first, so "/delay! 5" also counts.
	return cmd != null && prefix.matcher(strip(cmd)).find();
    }

    /**
     * Runs the lines from the console.
     */
    public void processCmds(List<String> cmds) {
	// Copied because a delay line hands the list to a later task; later changes to the caller's
	// list don't reach it.
	process(new ArrayList<String>(cmds), 0, Bukkit.getConsoleSender(), null);
    }

    /**
     * Runs the lines as the sender (a player or the console).
     */
    public void processCmds(List<String> cmds, CommandSender sender) {
	// A non-player sender gives a null player, so asPlayer lines are skipped and perm lines never
	// run.
	process(new ArrayList<String>(cmds), 0, sender, sender instanceof Player ? (Player) sender : null);
    }

    /**
     * Runs an alias's lines as the player who typed it; "fromConsole! " lines from the console.
     */
    public void processAliasCmdsAsPlayer(List<String> cmds, Player player) {
	process(new ArrayList<String>(cmds), 0, player, player);
    }

    private static String strip(String cmd) {
	cmd = cmd.trim();
	return cmd.startsWith("/") ? cmd.substring(1) : cmd;
    }

    private void process(List<String> cmds, int from, CommandSender sender, Player player) {
	// Starts at from so a delayed task resumes right after its delay line.
	for (int i = from; i < cmds.size(); i++) {
	    String cmd = strip(cmds.get(i));
	    if (cmd.isEmpty())
		continue;
	    Matcher m = prefix.matcher(cmd);
	    if (!m.find()) {
		perform(sender, cmd);
		continue;
	    }
	    String type = m.group(1).toLowerCase();
	    // The text after the prefix and its space, trimmed.
	    String rest = cmd.substring(m.end()).trim();
	    switch (type) {
	    case "delay":
		int seconds = 0;
		try {
		    // Only the first word is read: "delay! 5" gives 100 ticks, while a non-number leaves
		    // 0, so the rest runs on the next tick; negatives are clamped to 0.
		    seconds = Integer.parseInt(rest.split(" ")[0]);
		} catch (NumberFormatException e) {
		}
		final int next = i + 1;
		Bukkit.getScheduler().runTaskLater(plugin, () -> process(cmds, next, sender, player), Math.max(0, seconds) * 20L);
		// Returns so the remaining lines run only once, in the scheduled task.
		return;
	    case "fromconsole":
	    case "asconsole":
		// Ignores the sender given and always uses the console.
		perform(Bukkit.getConsoleSender(), rest);
		break;
	    case "asplayer":
		if (player != null)
		    perform(player, rest);
		break;
	    case "msg":
		String[] split = rest.split(" ", 2);
		// The first word must be an exact online name and a text must follow; otherwise nothing is
		// sent.
		Player to = Bukkit.getPlayerExact(split[0]);
		if (to != null && split.length > 1)
		    to.sendMessage(Language.translate(split[1]));
		break;
	    case "broadcast":
		Bukkit.broadcastMessage(Language.translate(rest));
		break;
	    case "title":
	    case "subtitle":
		for (Player one : Bukkit.getOnlinePlayers())
		    one.sendTitle(type.equals("title") ? Language.translate(rest) : "", type.equals("title") ? "" : Language.translate(rest));
		break;
	    case "kickall":
		// Iterates a copy because kicking players changes the online collection.
		for (Player one : new ArrayList<Player>(Bukkit.getOnlinePlayers()))
		    one.kickPlayer(Language.translate(rest));
		break;
	    default:
		// perm:[node]! runs the rest of the line only for a player with the node.
		if (player != null && player.hasPermission(type.substring("perm:".length()))) {
		    // The rest goes through process as a one-line list, so it may carry another prefix, as
		    // in "perm:a! asplayer! fly".
		    List<String> one = new ArrayList<String>();
		    one.add(rest);
		    process(one, 0, sender, player);
		}
		break;
	    }
	}
    }

    /**
     * Players run the command themselves; any other sender goes through the server dispatcher.
     */
    private static void perform(CommandSender sender, String cmd) {
	if (sender instanceof Player)
	    ((Player) sender).performCommand(cmd);
	else
	    Bukkit.dispatchCommand(sender, cmd);
    }

    /**
     * Runs the lines as the player for a click of the type: a line starting with a click type and
     * "! " (for example "rightclick! ", "leftshiftclick! ") runs only for that click.
     */
    public void processCmds(List<String> cmds, Player player, CMIInteractType type) {
	List<String> list = new ArrayList<String>();
	for (String one : cmds) {
	    // The tag is the text before the first "! "; end > 0 needs at least one character before
	    // it.
	    int end = one.indexOf("! ");
	    // Lines whose tag is not a click type, such as "delay! 5", pass through unchanged for
	    // process to handle.
	    CMIInteractType only = end > 0 ? CMIInteractType.getByName(one.substring(0, end).trim()) : null;
	    if (only == null)
		list.add(one);
	    else if (only == type)
		list.add(one.substring(end + 2));
	}
	// Runs the kept lines with the player as sender.
	processCmds(list, player);
    }
}
