/*
 * Deletes a stored user by UUID, or merges duplicate user records in the background. A UUID
 * argument runs remove once with messages shown. The duplicates argument records how many
 * duplicate groups exist and starts a repeating sync task. In each group that task keeps the user
 * with the latest clean logoff and silently removes the others. The fields sched, total and done
 * carry the task's state between runs and between calls.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class removeuser implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("removed", "&eUser (&6[uuid]&e) removed");
	config.get("removedDuplicate", "&6[amount]/[max] &eduplicates removed");
    }

    @Override
    @CAnnotation(priority = 115, info = "&eRemoves user and its data", args = "[uuid/duplicates]", regVar = 666, consoleVar = 1, others = false, tab = { "duplicates" }, explanation = {})
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	UUID uuid = null;

	// Any argument other than duplicates must parse as a UUID; a bad value prints the stack trace
	// and returns false.
	if (!args[0].equalsIgnoreCase("duplicates")) {
	    try {
		uuid = UUID.fromString(args[0]);
	    } catch (Exception e) {
		e.printStackTrace();
		return false;
	    }
	    if (uuid == null)
		return false;

	    // The removed message is shown only when the database row was deleted, because remove
	    // returns that result.
	    if (remove(sender, plugin.getPlayerManager().getUser(uuid), true))
		plugin.info(this, sender, "removed", "[uuid]", uuid);
	} else {
	    // total counts duplicate groups, not users, because done grows by one per group.
	    total = CMI.getInstance().getPlayerManager().getDuplicatedUsers().size();
	    tasker(sender);
	}
	return true;
    }

    /**
     * sched is -1 while no task is scheduled; total is set before tasker is called; done counts
     * the groups handled so far.
     */
    private Integer sched = -1;
    private Integer total = null;
    private Integer done = 0;

    private void tasker(final CommandSender sender) {
	// While a task is scheduled, a new call only updates total, which was set just before, and the
	// running task carries on.
	if (sched != -1)
	    return;
	// Runs every 20 ticks, starting at once; each run reads the live duplicate map and removes
	// every group it handles through the iterator.
	sched = Bukkit.getScheduler().scheduleSyncRepeatingTask(CMI.getInstance(), new Runnable() {
	    @Override
	    public void run() {
		int processed = 0;
		Iterator<Map.Entry<String, List<CMIUser>>> duples = CMI.getInstance().getPlayerManager().getDuplicatedUsers().entrySet().iterator();
		while (duples.hasNext()) {
		    Map.Entry<String, List<CMIUser>> one = duples.next();
		    CMIUser u = null;
		    // A run stops taking new groups once more than 50 users have been processed, but the
		    // current group is finished first, so one run can exceed 50.
		    if (processed > 50)
			break;
		    done++;
		    for (CMIUser duple : one.getValue()) {
			processed++;
			if (u == null) {
			    u = duple;
			} else {
			    // A missing logoff counts as 0. With times 100 and 200, the user with 100 is
			    // removed and the one with 200 is kept; on a tie the user seen first is kept.
			    long timeM = u.getLastLogoffClean() == null ? 0 : u.getLastLogoffClean();
			    long timeT = duple.getLastLogoffClean() == null ? 0 : duple.getLastLogoffClean();
			    if (timeM < timeT) {
				remove(sender, u, false);
				u = duple;
			    } else {
				remove(sender, duple, false);
			    }
			}
		    }
		    duples.remove();
		}

		// Once done reaches total, the task is cancelled and sched and done are reset so a later
		// call can start again; the sender gets a final total/total message.
		if (total != null && done >= total) {
		    Bukkit.getScheduler().cancelTask(sched);
		    sched = -1;
		    done = 0;
		    CMI.getInstance().info("removeuser", sender, "removedDuplicate", "[amount]", total, "[max]", total);
		    return;
		}

		// Otherwise each run reports progress as done/total.
		if (total != null)
		    CMI.getInstance().info("removeuser", sender, "removedDuplicate", "[amount]", done, "[max]", total);

		if (total == null)
		    Bukkit.getScheduler().cancelTask(sched);
	    }
	}, 0, 20L);
    }

    /**
     * Purges the user's data, stats and advancement files, drops the user from the player manager
     * and deletes the database row. Only the database result is returned, and messages about
     * failed steps are sent only when DisplayMsg is true.
     */
    private static boolean remove(CommandSender sender, CMIUser user, boolean DisplayMsg) {

	if (user == null)
	    return false;

	CMI plugin = CMI.getInstance();

	boolean PlayerDataRemoved = plugin.getPurgeManager().purgePlayerDataFiles(user.getUniqueId(), false);
	if (!PlayerDataRemoved && DisplayMsg) {
	    if (plugin.getConfigManager().PlayerDataEnabled)
		plugin.sendMessage(sender, "Did not removed player data file. Most likely data file dont exist or world path is set incorrectly. Check config under purge section. Or simply ignore this message.");
	    else
		plugin.sendMessage(sender, "Could not remove player data file. Check config file under purge section to enable PlayerData removal");
	}

	boolean PlayerStatsRemoved = plugin.getPurgeManager().purgePlayerStatsFiles(user.getUniqueId(), false);
	if (!PlayerStatsRemoved && DisplayMsg) {
	    if (plugin.getConfigManager().PlayerStatsEnabled)
		plugin.sendMessage(sender, "Did not removed player stats file. Most likely data file dont exist or world path is set incorrectly. Check config under purge section. Or simply ignore this message.");
	    else
		plugin.sendMessage(sender, "Could not remove player stats file. Check config file under purge section to enable PlayerStats removal");
	}

	plugin.getPurgeManager().purgePlayerAdvancementsFiles(user.getUniqueId(), false);

	plugin.getPlayerManager().softRemoveUser(user, false);

	boolean DBRemoved = plugin.getDbManager().getDB().removeUser(user.getId());
	if (!DBRemoved && DisplayMsg)
	    plugin.sendMessage(sender, "Could not remove player from database. Most likely data entry dont exist");

	return DBRemoved;
    }
}
