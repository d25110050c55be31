/*
 * Shows a ranked list of total play time, or one player's place in it, using data held by
 * StatsManager. A numeric argument is read as a page; anything else is looked up as a user.
 * Nothing is listed while a scan is running. When data is not loaded yet, loadStats is started
 * with the requested name and the command returns at once. Only with loaded data does it query
 * getPlace or walk getTop through a 10-per-page PageInfo.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Statistics.StatsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Map;
import java.util.SortedMap;

import org.bukkit.command.CommandSender;

public class playtimetop implements Cmd {
	@Override
	public void getExtra(ConfigReader c) {
		c.get("topLine", "&e----- TopPlaytime &e-----");
		c.get("scanning", "&eData is being scanned currently, please wait a minute and try again");
		c.get("loading", "&eData is not loaded yet. Scan process will start and you will get result after its finished");
		c.get("list", "&e[number]. [playerDisplayName] &e- &6[time]");
		c.get("place", "&6[playerDisplayName] &eis in &6[place] &eplace");
	}

	@Override
	@CAnnotation(priority = 110, info = "&eShows top list of player total play time", args = "[page]", tab = {}, explanation = {}, regVar = { 0,
			1 }, consoleVar = { 0, 1 }, others = false)
	public Boolean perform(CMI plugin, final CommandSender sender, String[] vArgs) {

		StatsManager sm = plugin.getStatsManager();

		int page = 1;
		CMIUser pl = null;

		// For example, "3" selects page 3, while "abc" fails parseInt and is looked up as a user;
		// an unknown name leaves pl null and the page at 1.
		if (vArgs.length > 0) {
			try {
				page = Integer.parseInt(vArgs[0]);
			} catch (Exception e) {
				pl = plugin.getPlayerManager().getUser(vArgs[0]);
			}
		}

		// The scanning check comes first, so no second load is started while one is already
		// running.
		if (sm.isScanning()) {
			plugin.info(this, sender, "scanning");
			return null;
		}

		if (!sm.isDataLoaded()) {
			plugin.info(this, sender, "loading");
			String name = null;
			if (pl != null)
				name = pl.getName();
			sm.loadStats(sender, name);
			return true;
		}

		if (pl != null) {

			Snd source = new Snd().setSender(sender).setTarget(pl);

			int num = sm.getPlace(pl);
			plugin.info(this, sender, "place", "[place]", num, source);
			return true;
		}

		// A zero or negative page is raised to 1.
		if (page < 1)
			page = 1;

		SortedMap<Long, CMIUser> sortedUsers = plugin.getStatsManager().getTop();

		PageInfo pi = new PageInfo(10, plugin.getStatsManager().getTotalCount(), page);

		plugin.info(this, sender, "topLine");

		for (Map.Entry<Long, CMIUser> entry : sortedUsers.entrySet()) {

			if (pi.isBreak())
				break;

			if (!pi.isEntryOk())
				continue;

			// Entries with no user or no stored name are not printed.
			if (entry.getValue() == null || entry.getValue().getName(false) == null)
				continue;

			Snd source = new Snd().setSender(sender).setTarget(entry.getValue());

			String time = plugin.getTimeManager().to24hourShort(entry.getKey());

			plugin.info(this, sender, "list", "[number]", pi.getPositionForOutput(),
					"[time]", time, source);
		}

		plugin.ShowPagination(sender, pi, "/cmi playtimetop");
		return true;
	}

}
