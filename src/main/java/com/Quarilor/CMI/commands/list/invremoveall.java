/*
 * Clears every saved inventory held in memory once the argument "confirmed" is given. Each
 * affected owner is queued for a database save, and the whole batch is flushed asynchronously at
 * the end. The reply reports how many inventories were cleared in total.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.SavedInv.SavedInventories;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;

public class invremoveall implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("removed", "&eAll saved inventories removed ([count])");
    }

    @Override
    @CAnnotation(priority = 115, info = "&eRemoves all saved inventories", args = "[confirmed]", tab = "%%confirmed", alias = true, regVar = 666, consoleVar = 1, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	boolean confirm = false;
	// Any other first argument makes perform return false without touching anything.
	if (args[0].equalsIgnoreCase("confirmed"))
	    confirm = true;
	if (!confirm)
	    return false;

	HashMap<?, SavedInventories> mp = plugin.getSavedInventoryManager().getMap();
	int cnt = 0;
	for (Map.Entry<?, SavedInventories> one : mp.entrySet()) {
	    CMIUser owner = one.getValue().getOwner();
	    // Entries without an owner are skipped, so their inventories are neither counted nor
	    // cleared.
	    if (owner == null)
		continue;
	    // The size is added before clear, e.g. two owners with 3 and 2 inventories give a [count]
	    // of 5.
	    cnt = cnt + one.getValue().getInventories().size();
	    plugin.getDbManager().addForSave(owner, "");
	    one.getValue().getInventories().clear();
	}

	// Runs once after the loop, so all queued owners are written in one batch.
	plugin.getDbManager().saveBatchAsync(true);

	plugin.info(this, sender, "removed", "[count]", cnt);
	return true;
    }

}
