/*
 * Shows one user's total play time and the date they first joined, between two divider lines. Only
 * the last argument, if any, is passed to plugin.getUser to pick the user.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.DateFormat;

import org.bukkit.command.CommandSender;

public class playtime implements Cmd {
	@Override
	public void getExtra(ConfigReader c) {
		c.get("total", "&e* Total play time: [time]");
		c.get("joined", "&e* Joined on: &6[time]");
	}

	@Override
	@CAnnotation(priority = 110, info = "&eShows player total play time", args = "(playername)", tab = "playername", explanation = {}, regVar = { 0,
			1 }, consoleVar = 1, alias = true, others = true)
	public Boolean perform(CMI plugin, final CommandSender sender, String[] vArgs) {

		String user = null;
		// Only the last argument is kept as the user name.
		for (String one : vArgs) {
			user = one;
		}

		CMIUser targetUser2 = plugin.getUser(sender, user, this);

		if (targetUser2 == null)
			return null;

		long time = targetUser2.getTotalPlayTime(true);
		plugin.sendMessage(sender, LC.info_Spliter);
		// The total play time is formatted through the time manager's to24hourShort.
		plugin.info(this, sender, "total", "[time]", plugin.getTimeManager().to24hourShort(time));
		// The join date comes from the Bukkit player's first-played time, in milliseconds since
		// the epoch.
		plugin.info(this, sender, "joined", "[time]", DateFormat.MiliToDate(targetUser2.getPlayer().getFirstPlayed()));
		plugin.sendMessage(sender, LC.info_Spliter);
		return true;
	}

}
