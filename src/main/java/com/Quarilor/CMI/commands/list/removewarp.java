/*
 * Removes a warp by name, or lists the warps the sender may remove as clickable entries. A player
 * may remove only warps whose creator UUID matches their own, unless they hold the bypass
 * permission. Without a matching warp, the player sees their own warps, or every warp with bypass,
 * ten per page. Clicking an entry runs this command with that warp's key.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.Warps.CmiWarp;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class removewarp implements Cmd {
    @Override
    public void getExtra(ConfigReader config) {
	config.get("remove", "&cClick to remove");
	config.get("removed", "&eWarp (&6[warp]&e) removed");
	config.get("notYours", "&cThis warp doesn't belong to you!");
    }

    @Override
    @CAnnotation(info = "&eRemove warp", args = "(warpName)", regVar = { 0, 1 }, consoleVar = 1, others = false, tab = { "warps" }, customAlias = "delwarp")
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String wname = null;
	int page = 1;
	// The last argument that is not a valid -p: page becomes the warp name, so a -p: value that
	// fails to parse is used as the name; with no name, wname stays null.
	for (String one : args) {
	    if (one.startsWith("-p:")) {
		try {
		    page = Integer.parseInt(one.substring("-p:".length()));
		    continue;
		} catch (Exception e) {
		}
	    }
	    wname = one;
	}
	CmiWarp w = plugin.getWarpManager().getWarp(wname);

	UUID uuid = null;
	// Only player senders are checked against the creator; the console removes a named warp
	// without this check.
	if (w != null && sender instanceof Player) {
	    if (sender instanceof Player)
		uuid = ((Player) sender).getUniqueId();
	    else
		uuid = plugin.getServerUUID();
	    if (!w.getCreator().equals(uuid) && !PermissionsManager.CMIPerm.command_removewarp_bypass.hasPermission(sender, false)) {
		plugin.info(this, sender, "notYours");
		return null;
	    }
	}

	if (w == null) {
	    HashMap<String, CmiWarp> wlist = new HashMap<String, CmiWarp>();

	    boolean bypass = false;

	    // The console lists warps created under the server UUID and never gets bypass, since
	    // bypass requires a Player sender.
	    if (sender instanceof Player)
		uuid = ((Player) sender).getUniqueId();
	    else
		uuid = plugin.getServerUUID();

	    if (sender instanceof Player && PermissionsManager.CMIPerm.command_removewarp_bypass.hasPermission(sender, false))
		bypass = true;

	    for (Map.Entry<String, CmiWarp> one : plugin.getWarpManager().getWarps().entrySet()) {
		if (bypass || one.getValue().getCreator().equals(uuid)) {
		    wlist.put(one.getKey(), one.getValue());
		}
	    }

	    if (!wlist.isEmpty()) {
		int perPage = 10;
		// Ten per page in HashMap iteration order; with 25 warps, page 3 shows entries 21 to 25.
		PageInfo pi = new PageInfo(perPage, wlist.size(), page);

		for (Map.Entry<String, CmiWarp> warp : wlist.entrySet()) {

		    if (pi.isContinue())
			continue;
		    if (pi.isBreak())
			break;

		    RawMessage rm = new RawMessage();
		    // Any exception or error while formatting an entry is swallowed, and the message is
		    // still shown without that entry.
		    try {
			rm.add(plugin.getMsg(LC.warp_list, "[pos]", pi.getPositionForOutput(), "[warpName]", warp.getValue().getName(), "[worldName]", warp.getValue().getLoc().getWorldName(),
				"[x]", warp.getValue().getLoc().getBlockX(), "[y]", warp.getValue().getLoc().getBlockY(), "[z]", warp.getValue().getLoc().getBlockZ()), plugin.getIM(this, "remove"),
				"cmi removewarp " + warp.getKey());
		    } catch (Exception | Error e) {
		    }
		    rm.show(sender);
		}

		// Page buttons rebuild the command from the command label and this class name, followed by
		// -p:.
		plugin.ShowPagination(sender, pi, plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName(), "-p:");
		return true;
	    }
	    plugin.info("warp", sender, "noWarps");
	    return true;
	}

	// Reached only when a warp was found and the owner check above passed or was skipped.
	plugin.getWarpManager().remove(w);

	plugin.info(this, sender, "removed", "[warp]", w.getName());
	return true;
    }
}
