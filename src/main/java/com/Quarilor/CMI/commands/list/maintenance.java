/*
 * Toggles server maintenance mode, optionally storing a new maintenance message first. On
 * switching on, online players lacking the bypass permission may be kicked with the message, while
 * those holding it get a boss bar; on switching off, that boss bar is removed from each online
 * player. The sender is then told the new state and the message.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.BossBar.BossBarInfo;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class maintenance implements Cmd {

    @Override
    public void getExtra(ConfigReader reader) {
	reader.get("feedback", "&eServer is in maintenance mode. Come back later.");
	reader.get("set", "&eServer maintenance mode set to &6[state] &ewith message: [message]");
    }

    @CAnnotation(priority = 110, info = "&eSet server into maintenance mode", 
	args = "(message)", tab = { }, explanation = "cmi.command.maintenance.bypass - to bypass maintenance mode", regVar = -66, consoleVar = -66, others = false)
    @Override
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	
	String message = "";
	for (String one : args) {
	    if (!message.isEmpty())
		message += " ";
	    message += one;
	}
	
	// Arguments join into the new message, a typed \n becoming a real line break; with no
	// arguments the stored message is kept.
	if (!message.isEmpty()) {
	    plugin.getConfigManager().setMaintenanceMessage(message.replace("\\n", "\n"));
	}

	// Falls back to the feedback locale text when no message is stored; this text is used for
	// kicks and for the final reply.
	String msg = plugin.getConfigManager().getMaintenanceMessage() == null ? plugin.getIM("maintenance", "feedback") : plugin.getConfigManager().getMaintenanceMessage();

	// Flipping values
	plugin.getConfigManager().setMaintenance(!plugin.getConfigManager().isMaintenance());

	if (plugin.getConfigManager().isMaintenance()) {
	    for (Player one : Bukkit.getOnlinePlayers()) {
		if (!PermissionsManager.CMIPerm.command_maintenance_bypass.hasPermission(one)) {
		    // Kicking depends on the auto-kick setting, and players without bypass never get the
		    // boss bar either way.
		    if (Config.maintenanceAutoKick)
			one.kickPlayer(msg.replace("\\n", "\n"));
		    continue;
		}
		
		// The bar title uses the stored message or the info_maintenance text, with line breaks
		// turned into spaces.
		String bossMsg = (plugin.getConfigManager().getMaintenanceMessage() == null ? plugin.getMsg(LC.info_maintenance) : plugin.getConfigManager().getMaintenanceMessage()).replace("\n", " ");
		
		if (Config.maintenanceBossbar) {
		    try {
			CMIUser user = plugin.getPlayerManager().getUser(one);
			bossMsg = plugin.getPlaceholderAPIManager().updatePlaceHolders(one, bossMsg);
			// Reuses the player's existing CMIMaintenance bar if there is one, so repeated toggles
			// update a single bar.
			BossBarInfo info = user.getBossBar("CMIMaintenance");
			if (info == null)
			    info = new BossBarInfo(user, "CMIMaintenance");
			info.setKeepForTicks(-1);
			info.setColor(BarColor.BLUE);
			info.setTitleOfBar(bossMsg);
			info.setStyle(BarStyle.SOLID);
			user.addBossBar(info);
		    }  catch (Exception | Error e) {
		    }
		}
	    }
	} else {
	    for (Player one : Bukkit.getOnlinePlayers()) {
		try {
		    CMIUser user = plugin.getPlayerManager().getUser(one);
		    user.removeBossBar(user.getBossBar("CMIMaintenance"));
		} catch (Exception | Error e) {
		}
	    }
	}

	plugin.info(this, sender, "set", "[state]", plugin.getConfigManager().isMaintenance(), "[message]", msg);
	return true;
    }
}
