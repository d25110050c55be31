/*
 * Edits one player statistic by adding, taking or setting an amount. perform classifies arguments
 * by their content rather than their position and checks that a sub type is given where one is
 * needed. It then resolves an online target, computes the new value and passes it to the
 * StatsManager's changeTo. Afterwards it reads the value back and reports the old and new values,
 * unless -s was passed.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Statistics.StatsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class statsedit implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("cantSet", "&cCan't set this type of statistics");
	cfg.get("reqSubType", "&cThis statistic requires defined &6[type] &csubtype");
	cfg.get("set", "&eChanged from &6[old] &eto &6[new] &evalue for &6[statistic] &e(&6[extra]&e)");
    }

    private static enum Action {
	Set, Add, Take
    }

    @Override
    @CAnnotation(priority = 257, info = "&eEdit players statistics", args = "(playerName) [add/take/set] [statistic] (subType) [amount] (-s)",
	tab = { "playername", "add%%take%%set", "statstype", "statssubtype" }, explanation = {}, regVar = { 3, 4, 5, 6 }, consoleVar = { 3, 4, 5, 6 }, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	// Defaults: the action is add, the sub type is "none", and when no name is given the target is
	// left to getTarget.
	Action act = Action.Add;
	Long amount = null;

	String p = null;

	StatsManager.CMIStatistic statistic = null;
	String stype = "none";

	boolean silent = false;

	// Example "Steve add mine_block stone 5": Steve is neither a number nor a statistic, so it
	// becomes p; add sets the action; mine_block resolves the statistic; stone is the first word
	// after it, so it becomes the sub type; 5 is the amount. A later number overrides an earlier
	// one, and a player name that parses as a number is read as the amount.
	for (String arg : args) {
	    if (arg.equalsIgnoreCase("-s")) {
		silent = true;
		continue;
	    }
	    switch (arg.toLowerCase()) {
	    case "add":
		act = Action.Add;
		continue;
	    case "take":
		act = Action.Take;
		continue;
	    case "set":
		act = Action.Set;
		continue;
	    }

	    try {
		amount = Long.parseLong(arg);
		continue;
	    } catch (Exception e) {
		if (statistic == null) {
		    statistic = plugin.getStatsManager().getStatisticByName(arg);
		    if (statistic != null)
			continue;
		}

		if (statistic != null && stype.equals("none")) {
		    stype = arg;
		} else {
		    p = arg;
		}
	    }
	}

	// A missing statistic or amount returns false, while the checks below return null after
	// sending their own message.
	if (statistic == null || amount == null) {
	    return false;
	}

	if (!statistic.getSubType().equals(StatsManager.CMIType.None) && statistic.getBukkitStat() != null && stype.equals("none")) {
	    plugin.info(this, sender, "reqSubType", "[type]", statistic.getSubType().toString());
	    return null;
	}

	Player t = plugin.getTarget(sender, p, this, false);
	if (t == null)
	    return null;
	if (!t.isOnline()) {
	    plugin.sendMessage(sender, LC.info_NotOnline);
	    return null;
	}
	CMIUser user = plugin.getPlayerManager().getUser(t);

	Long oldValue = user.getStatistic(statistic, stype);
	Player pl = user.getPlayer();

	// For time statistics, the stored value is divided by 50 and the amount multiplied by 20
	// before the arithmetic. For example, raw 120000 gives 2400, amount 5 gives 100, and add
	// passes 2500.
	if (statistic.getType() == StatsManager.svt.Time) {
	    oldValue = oldValue / 50;
	    amount = amount * 20L;
	}

	boolean success = false;

	switch (act) {
	case Add:
	    Long newVal = oldValue + amount;
	    success = plugin.getStatsManager().changeTo(pl, statistic, stype, newVal);
	    break;
	case Take:
	    newVal = oldValue - amount;
	    // Take clamps the result at zero, so 2400 minus 3000 sets 0.
	    success = plugin.getStatsManager().changeTo(pl, statistic, stype, newVal < 0 ? 0 : newVal);
	    break;
	case Set:
	    success = plugin.getStatsManager().changeTo(pl, statistic, stype, amount);
	default:
	    break;
	}

	user.getTotalPlayTime(true);
	Long num = user.getStatistic(statistic, stype);
	// For display, the new raw value is divided by 1000 and the old value by a further 20, so both
	// show raw/1000; raw 120000 shows as 120.
	if (statistic.getType() == StatsManager.svt.Time) {
	    num = num / 1000;
	    oldValue = oldValue / 20;
	}

	if (!silent) {
	    if (!success) {
		plugin.info(this, sender, "cantSet");
	    } else {
		plugin.info(this, sender, "set",
		    "[old]", oldValue,
		    "[new]", num,
		    "[statistic]", plugin.getIM("stats", "Statistics." + statistic.toString()),
		    "[extra]", stype.equals("none") ? "" : stype);
	    }
	}

	return true;
    }
}
