/*
 * Lists a player's previous names with the time each one was recorded. The lookup runs in an
 * asynchronous scheduler task, so perform returns true at once and the messages arrive later
 * between two splitter lines.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.DateFormat;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class whowas implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("list", " &e[place]. &6[name] - &e[date]");
	config.get("original", "&eOriginal name");
    }

    @Override
    @CAnnotation(priority = 191, info = "&eShows players previous names", args = "[playerName]", tab = "playername", explanation = {}, regVar = 1, consoleVar = 1, alias = true, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	final CommandSender s = sender;

	Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
	    @Override
	    public void run() {
		// The offline-player lookup and the name-history query both run off the main thread,
		// inside the task.
		OfflinePlayer p = Bukkit.getOfflinePlayer(args[0]);
		HashMap<String, Long> names = plugin.getNamesChecker().getWithTime(p);

		int place = 0;
		// An empty history is reported with the no-player message.
		if (names.isEmpty()) {
		    s.sendMessage(plugin.getLM().getMessage("info.NoPlayer"));
		    return;
		}
		plugin.sendMessage(s, LC.info_Spliter);
		for (Map.Entry<String, Long> one : names.entrySet()) {
		    place++;
		    // Entries are numbered from 1 in the map's iteration order. A time of zero or less
		    // shows the original-name label instead of a date.
		    plugin.info(whowas.this, s, "list", "[place]", place, "[name]", one.getKey(), "[date]",
			    one.getValue() > 0 ? DateFormat.MiliToDate(one.getValue()) : plugin.getIM(whowas.this, "original"));
		}
		plugin.sendMessage(s, LC.info_Spliter);
	    }
	});
	return true;
    }

}
