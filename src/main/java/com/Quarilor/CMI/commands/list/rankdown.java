/*
 * Moves a player down to one of the ranks that come before their current one. Arguments are sorted
 * into flags, a rank name and a player name. With no rank named, it either lists the valid
 * previous ranks as clickable entries or, if only one exists, silently re-runs itself with that
 * rank added. A named rank without "confirm" shows a clickable confirmation that re-runs the
 * command with "confirm" through a shadow command. Only that confirmed pass changes the rank and
 * saves the user.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CustomText.CTextManager;
import com.Quarilor.CMI.Modules.Ranks.CMIRank;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class rankdown implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
        cfg.get("noPrev", "&eCan't find any previous ranks");
        cfg.get("list", "&ePick one rank you want to &crankdown &eto: ");
        cfg.get("confirm", "&eClick me to confirm &crankdown &eto &6[rank]");

        cfg.get("downranked", "&eRanked down to &6[rank]");
    }

    @Override
    @CAnnotation(priority = 110, info = "&eDecrease your rank", args = "(playerName) (rankName) (confirm) (-cmd) (-cost)", tab = "rankname", explanation = {
	"-cmd will perform command defined for previous rank rankup",
	"-cost will charge player with money, exp or items if defined for previous rank rankup" }, regVar = {
	    0, 1, 2, 3, 4, 5 }, consoleVar = { 2, 3, 4, 5 }, alias = true, modules = "ranks", others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	int state = 0;
	CMIRank rank = null;
	String pName = null;

	Boolean cmd = false;
	Boolean cost = false;
	// Each argument is tested in this order, so a player whose name equals a rank name is read as
	// the rank, and a later match overwrites an earlier one; for "Steve vip confirm -cost", pName
	// is Steve, rank is vip, state is 1 and cost is true.
	for (String one : args) {
	    if (one.equalsIgnoreCase("confirm"))
		state = 1;
	    else if (one.equalsIgnoreCase("-cmd"))
		cmd = true;
	    else if (one.equalsIgnoreCase("-cost"))
		cost = true;
	    else if (plugin.getRankManager().getRank(one) != null)
		rank = plugin.getRankManager().getRank(one);
	    else
		pName = one;
	}

	CMIUser user = plugin.getUser(sender, pName, this);
	if (user == null)
	    return null;

	CMIRank crank = user.getRank();
	if (crank == null) {
	    // Reuses the rankup command's noRank message.
	    plugin.info("rankup", sender, "noRank");
	    return null;
	}

	List<CMIRank> ranks = crank.getValidPreviousRanks(user);

	if (ranks.isEmpty()) {
	    plugin.info(this, sender, "noPrev");
	    return null;
	}

	if (rank == null) {

	    RawMessage rm = new RawMessage();
	    rm.add(plugin.getIM(this, "list"));
	    if (ranks.size() > 1)
		for (CMIRank one : ranks) {
		    rm.add("&6" + one.getName() + " ", "&6" + one.getName(), plugin.getCommandManager().getLabel() + " rankdown " + user.getName() + " " + one.getName());
		}
	    if (ranks.size() > 1)
		rm.show(sender);
	    else
		plugin.getUtilManager().performCommand(sender, plugin.getCommandManager().getLabel() + " rankdown " + user.getName() + " " + ranks.get(0).getName(), Util.CommandType.silent);
	    return true;
	}

	if (state == 0) {
	    if (sender instanceof Player) {
		String uuid = plugin.getCTextManager().addShadowCmd((Player) sender, plugin.getCommandManager().getLabel() + " rankdown " + user.getName() + " " + rank.getName() + " confirm", false, CTextManager.ShadowCommandType.Player);
		String command = plugin.getCommandManager().getLabel() + " shadowcmd " + uuid;

		RawMessage rm = new RawMessage();
		rm.add(plugin.getIM(this, "confirm", "[rank]", rank.getName()), "&6" + rank.getName(), command);
		rm.show(sender);
	    }
	    return true;
	}

	if (!ranks.contains(rank)) {
	    plugin.info("rankinfo", sender, "noRank");
	    return null;
	}

	// Runs the current rank's rank-down commands while crank still holds it, before setRank
	// replaces the user's rank; the target rank is then finalized with the -cmd and -cost flags
	// passed through.
	crank.performCommandsOnRankDown(user);

	rank.finalizeRankup(user, cmd, cost);

	user.setRank(rank);
	plugin.info(this, sender, "downranked", "[rank]", user.getRank().getName());
	user.addForDelayedSave();
	return true;
    }

}
