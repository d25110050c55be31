/*
 * Saves stored inventories for players inside an async task, either for every known player or,
 * with -online, only for connected ones. A numeric argument sets a day range: offline players who
 * last played before that many days ago are counted as skipped instead of saved. Progress is shown
 * to a player sender through the saved inventory manager's timer, at most once per search-manager
 * interval. A final message reports the saved and skipped counts.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class saveall implements Cmd {

	@Override
	public void getExtra(ConfigReader config) {
		config.get("saving", "[simbol] &2checked: &e[checked]&2 from &e[total]&2 saved: &e[saved] &2skipped: &e[skipped] [simbol]");
		config.get("saved", "&eSave finished. Saved: &6[saved] &eSkipped: &6[skipped]");
	}

	@Override
	@CAnnotation(priority = 205, info = "&eSaves every player inventory", args = "(daysRange/-online)", tab = "-online%%1", explanation = "-online variable can be used to save only online player inventories", regVar = { 0, 1 }, consoleVar = { 0, 1 }, others = false)
	public Boolean perform(final CMI pl, final CommandSender sender, final String[] args) {

		// All work, including argument parsing, happens inside the task. perform returns true at
		// once, and argument errors are reported from the task.
		Bukkit.getScheduler().runTaskAsynchronously(pl, new Runnable() {
			@Override
			public void run() {

				long showDelay = System.currentTimeMillis();
				int l = 1;

				int daysRange = 0;
				boolean online = false;
				// Only a single argument is read, and a non-integer other than -online aborts with
				// the integer-usage message. With no arguments daysRange stays 0, which turns the
				// inactivity filter off.
				if (args.length == 1) {
					try {
						daysRange = Integer.parseInt(args[0]);
					} catch (NumberFormatException e) {
						if (!args[0].equalsIgnoreCase("-online")) {
							pl.sendMessage(sender, LC.info_UseInteger);
							return;
						}
						online = true;
					}
				}

				// The 24L makes the product a long. For 30 days the cutoff is now minus
				// 2,592,000,000 ms.
				long inactiveRange = System.currentTimeMillis() - daysRange * 24L * 60 * 60 * 1000;

				if (!online) {
					// Online players are saved first and not counted, and the loop below skips
					// them.
					for (Player one : Bukkit.getOnlinePlayers()) {
						pl.getSavedInventoryManager().saveInv(one, null, null);
					}

					OfflinePlayer[] online2 = Bukkit.getOfflinePlayers();

					int saved = 0;
					int skipped = 0;

					Player op;
					for (int h = 0; h < online2.length; h++) {
						if (online2[h].isOnline())
							continue;

						CMIUser user = pl.getPlayerManager().getUser(online2[h], false);

						if (user == null)
							continue;

						op = user.getPlayer();

						// For an offline player this loads their stored data; if loading throws,
						// the player is counted as skipped.
						if (op != null) {
							try {
								op.loadData();
							} catch (Exception e) {
								skipped++;
								continue;
							}
						}

						if (op == null)
							continue;

						// Progress updates are throttled to once per showInterval. The value
						// showTimer returns is fed back in on the next call.
						if (showDelay + pl.getSearchManager().showInterval < System.currentTimeMillis()) {
							showDelay = System.currentTimeMillis();
							if (sender instanceof Player)
								l = pl.getSavedInventoryManager().showTimer((Player) sender, l, saved, online2.length, skipped, h);
						}

						// Players who last played before the cutoff are skipped. With daysRange 0,
						// every player reaching this point is saved.
						if (daysRange != 0 && inactiveRange > op.getLastPlayed()) {
							skipped++;
						} else {
							saved++;
							pl.getSavedInventoryManager().saveInv(op, null, null);
						}

					}

					pl.info(saveall.this, sender, "saved", "[saved]", saved, "[skipped]", skipped);
					return;
				}

				// Handling online
				int saved = 0;
				int skipped = 0;

				// Copies the online players into a list so the total passed to showTimer stays
				// fixed. In this branch skipped always stays 0.
				List<Player> onlinePlayers = new ArrayList<Player>();
				for (Player one : Bukkit.getOnlinePlayers()) {
					onlinePlayers.add(one);
				}

				int v = 0;
				for (Player oneOnline : onlinePlayers) {
					v++;
					CMIUser user = pl.getPlayerManager().getUser(oneOnline);
					if (user == null || oneOnline == null)
						continue;

					if (showDelay + pl.getSearchManager().showInterval < System.currentTimeMillis()) {
						showDelay = System.currentTimeMillis();
						if (sender instanceof Player)
							l = pl.getSavedInventoryManager().showTimer((Player) sender, l, saved, onlinePlayers.size(), skipped, v);
					}

					saved++;
					pl.getSavedInventoryManager().saveInv(oneOnline, null, null);
				}

				pl.info(saveall.this, sender, "saved", "[saved]", saved, "[skipped]", skipped);
			}
		});
		return true;
	}
}
