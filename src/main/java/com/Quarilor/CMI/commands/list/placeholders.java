/*
 * Lists the plugin's own placeholders page by page, or with "parse" evaluates one placeholder for
 * a player. Parse mode takes the token containing % or { as the placeholder and any other token as
 * the player name, then reports the placeholder's source type and its resolved value. List mode
 * walks the placeholder enum through PageInfo and prints one clickable line per visible entry.
 * Player senders get 10 entries per page with pagination; console gets every entry on one page.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Placeholders.Placeholder;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class placeholders implements Cmd {
    @Override
    public void getExtra(ConfigReader c) {
	c.get("list", "&e[place]. &6[placeholder]");
	c.get("outputResult", " &eresult: &6[result]");
	c.get("parse", "&6[placeholder] &eby [source] &6result &8|&f[result]&8|");
    }

    @Override
    @CAnnotation(info = "&eList out all placeholders", args = "(parse) (placeholder) (playerName)", tab = {
	"%%parse", "placeholders", "playername" }, regVar = { 0, 1, 2, 3 }, consoleVar = { 0, 2 }, others = false)
    public Boolean perform(CMI plugin, final CommandSender sender, String[] vArgs) {
	plugin.sendMessage(sender, LC.info_Spliter);

	Player p = null;
	if (sender instanceof Player) {
	    p = (Player) sender;
	}

	int page = 1;
	// For example, "-p:3" gives page 3; a malformed number is ignored and the page stays at 1.
	if (vArgs.length > 0 && vArgs[0].startsWith("-p:")) {
	    try {
		page = Integer.parseInt(vArgs[0].substring("-p:".length(), vArgs[0].length()));
	    } catch (Exception e) {
	    }
	}

	// Parse mode needs at least two arguments, so "parse" on its own falls through to the list.
	if (vArgs.length >= 2 && vArgs[0].equalsIgnoreCase("parse")) {
	    String pName = null;
	    String ph = null;
	    for (String one : vArgs) {
		if (one.equalsIgnoreCase("parse"))
		    continue;
		// If several tokens look like placeholders or names, the last of each kind is used.
		if (one.contains("%") || one.contains("{")) {
		    ph = one;
		    continue;
		}
		pName = one;
	    }

	    CMIUser targetUser2 = plugin.getUser(sender, pName, this, false);

	    // If no user resolves, the sender's own player is checked; for console this is null.
	    Player toCheck = targetUser2 == null ? p : targetUser2.getPlayer(false);

	    Placeholder.CMIPlaceholderType phType = plugin.getPlaceholderAPIManager().getPlaceHolderType(toCheck, ph);

	    plugin.info(this, sender, "parse", "[placeholder]", "%" + ph + "%",
		"[source]", phType == null ? "Unknown" : phType.name(),
		"[result]", plugin.getPlaceholderAPIManager().updatePlaceHolders(toCheck, ph));
	    return true;
	}

	// For console, the page size equals the total count, so the single page holds everything.
	PageInfo pi = new PageInfo((p != null ? 10 : Placeholder.CMIPlaceHolders.values().length), Placeholder.CMIPlaceHolders.values().length,
	    page);

	for (Placeholder.CMIPlaceHolders one : Placeholder.CMIPlaceHolders.values()) {
	    // Hidden entries are skipped before PageInfo is consulted.
	    if (one.isHidden())
		continue;

	    if (pi.isBreak())
		break;

	    if (!pi.isEntryOk())
		continue;

	    RawMessage rm = new RawMessage();

	    String afterPlaceholder = "";
	    // A live result preview is added only for player senders and only for non-complex
	    // placeholders.
	    if (p != null && !one.isComplex())
		afterPlaceholder = plugin.getPlaceholderAPIManager().updatePlaceHolders(p,
		    plugin.getIM(this, "outputResult", "[result]", one.getFull()));

	    String hoverDisplay = one.getFull();
	    String suggestForBook = "";
	    if (plugin.isPlaceholderAPIEnabled()) {
		hoverDisplay = one.getFull();
		suggestForBook = one.getFull();
	    }

	    if (plugin.isMVdWPlaceholderAPIEnabled()) {
		if (!plugin.isPlaceholderAPIEnabled()) {
		    // The name as the hook registers it with MVdWPlaceholderAPI, wrapped in braces.
		    String string = one.getMVdW();
		    hoverDisplay = "{" + string + "}";
		}

		// When both hooks are enabled, the suggested text holds the full form and the braced form,
		// separated by a newline.
		if (suggestForBook.isEmpty())
		    suggestForBook = one.getFull();
		else
		    suggestForBook += "\n{" + one.getMVdW() + "}";
	    }

	    rm.add(plugin.getIM(this, "list", "[place]", pi.getPositionForOutput(), "[placeholder]", hoverDisplay)
		+ afterPlaceholder, suggestForBook, null, one.getFull());

	    rm.show(sender);
	}

	// Pagination is shown only to players, since console already received every entry.
	if (p != null) {
	    plugin.ShowPagination(sender, pi, "cmi placeholders", "-p:");
	}
	return true;
    }
}
