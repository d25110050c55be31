/*
 * Shows a paged money ranking built from the economy manager's balance-top map, under a header
 * whose hover shows the server's total money. Each argument is read as a page number or as a
 * player name, and the resolved user's own rank is highlighted. If the recalculation state is null
 * or the map is empty, the sender is added to the shared static set cc and asked to retry. The
 * user's rank is found by walking the map in its iteration order. That rank is printed above or
 * below the page when it falls outside the page. getExtra registers the default texts for these
 * lines.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class baltop implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("topLine", "&e&m-----&6 Balancetop &e&m-----");
	cfg.get("topLineHover", "&6Server Total: &c[total]");
	cfg.get("list", "&e[place]. &6[playerDisplayName]: &e[balance]");
	cfg.get("ownLine", "&2[place]. &2[playerDisplayName]: &2[balance]");

	cfg.get("recalculating", "&2Baltop is being recalculated, please wait couple seconds and try again");
    }

    /**
     * This set is shared across every invocation and holds senders who asked while the ranking was
     * unavailable; nothing in this class removes them.
     */
    public static Set<CommandSender> cc = new HashSet<CommandSender>();

    @Override
    @CAnnotation(info = "&eCheck top money list", priority = 48, args = "(playerName)", tab = "playername", regVar = {0, 1, 2}, consoleVar = {0, 1, 2}, others = true)
    public Boolean perform(CMI plugin, final CommandSender sender, String[] args) {
	if (!plugin.getEconomyManager().isEnabled()) {
	    plugin.sendMessage(sender, LC.econ_disabled);
	    return true;
	}

	int page = 1;
	String playername = null;
	// Arguments that parse as integers become the page and the rest become the player name, with
	// later ones overriding earlier ones; "Steve 2" gives page 2 and name Steve.
	for (String one : args) {
	    try {
		page = Integer.parseInt(one);
	    } catch (Exception ex) {
		playername = one;
	    }
	}

	// For console senders the user may stay null, and a null user skips every own-rank line and
	// the pagination below.
	CMIUser user = plugin.getUser(sender, playername, this, sender instanceof Player, true);

	if (user == null && sender instanceof Player)
	    return null;

	final Map<Double, UUID> balTopMap = plugin.getEconomyManager().getBalTopMap();

	if (plugin.getEconomyManager().isRecalculatingTop() == null || balTopMap.isEmpty()) {
	    plugin.info(this, sender, "recalculating");
	    cc.add(sender);
	    return null;
	}

	PageInfo pi = new PageInfo(10, balTopMap.size(), page);

	// Finding users ranked position
	int lst = 0;

	// lst counts entries up to and including the user's, giving a 1-based rank in map order; if
	// the user is third, lst is 3, and if the user is absent, lst ends as the map size.
	if (user != null)
	    for (Entry<Double, UUID> one : balTopMap.entrySet()) {
		lst++;
		if (user.getUniqueId().equals(one.getValue()))
		    break;
	    }

	RawMessage rm = new RawMessage();
	rm.add(plugin.getIM(this, "topLine"), plugin.getIM(this, "topLineHover", "[total]", plugin.getEconomyManager().format(plugin.getEconomyManager().getTotalServerMoney())));
	rm.show(sender);

	// The user's rank precedes this page, so their own line is shown above the page's entries.
	if (user != null && pi.getStart() > lst) {
	    Snd sm = new Snd().setSender(sender).setTarget(user);
	    plugin.info(this, sender, "ownLine", "[place]", lst, sm, "[balance]", user.getFormatedBalance(plugin.getEconomyManager().isBalTopDisplayWithShorts()));
	}

	// The map's iteration order is the ranking order, and PageInfo decides which entries fall on
	// the requested page.
	for (Entry<Double, UUID> one : balTopMap.entrySet()) {
	    if (!pi.isEntryOk())
		continue;
	    if (pi.isBreak())
		break;
	    CMIUser u = plugin.getPlayerManager().getUser(one.getValue());
	    if (u.getName(false) == null)
		continue;
	    

	    Snd sm = new Snd().setSender(sender).setTarget(u);

	    // The user's own row is matched by exact name and drawn with the ownLine format instead of
	    // list.
	    if (user != null && u.getName(false).equals(user.getName(false)))
		plugin.info(this, sender, "ownLine", "[place]", pi.getPositionForOutput(), sm, "[balance]", u.getFormatedBalance(plugin.getEconomyManager().isBalTopDisplayWithShorts()));
	    else
		plugin.info(this, sender, "list", "[place]", pi.getPositionForOutput(), sm, "[balance]", u.getFormatedBalance(plugin.getEconomyManager().isBalTopDisplayWithShorts()));
	}

	// The rank lies beyond the page's end, so the own line is repeated after the list.
	if (user != null && pi.getEnd() + 1 < lst) {
	    Snd sm = new Snd().setSender(sender).setTarget(user);
	    plugin.info(this, sender, "ownLine", "[place]", lst, sm, "[balance]", user.getFormatedBalance(plugin.getEconomyManager().isBalTopDisplayWithShorts()));
	}

	// The pagination command embeds the user's name, so other pages keep the same highlighted
	// player.
	if (user != null)
	    plugin.ShowPagination(sender, pi, "cmi baltop " + user.getName(false));

	return true;
    }

}
