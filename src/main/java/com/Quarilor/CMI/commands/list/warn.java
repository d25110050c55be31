/*
 * Issues a warning to a player, optionally in a named category and with a reason, then runs any
 * configured commands for the warning-point levels the new warning passes. The first argument is
 * the target, -s marks silent, a matching category word picks the category and the remaining words
 * form the reason. The warning is stored and saved, announced, and then threshold commands are
 * looked up from the point totals.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.Warnings.CMIPlayerWarning;
import com.Quarilor.CMI.Modules.Warnings.CMIWarningCategory;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class warn implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("noSelfWarning", "&cYou can't warn yourself");
	config.get("cantBan", "&cCan't warn this player");
	config.get("messageToAll", "&6[playerDisplayName] &cgot warned by &6[senderDisplayName] &cfor: &6[reason]");
	config.get("banedSilent", "&7[&8Silent&7]&6[playerDisplayName] &cgot warned by &6[senderDisplayName] &cfor: &6[reason]");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eWarn player", explanation = {}, args = "[playerName] (category) (reason) (-s)", tab = {"playername", "warncategory"}, regVar = -100, consoleVar = -100, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        String targetName = null;
        String reason = "";

        boolean silent = false;

        CMIWarningCategory cat = null;
        for (String one : args) {
	    if (targetName == null) {
	        targetName = one;
	    } else if (one.equalsIgnoreCase("-s")) {
	        silent = true;
	    } else if (cat == null && reason.isEmpty() && (cat = plugin.getWarningManager().getCategory(one)) != null) {
		continue;
	    } else {
	        reason += reason.isEmpty() ? "" : " ";
	        reason += one;
	    }
        }

        CMIUser user = plugin.getPlayerManager().getUser(targetName);
        if (user == null) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
        }

        if (user.getName().equals(sender.getName())) {
	    plugin.info(this, sender, "noSelfWarning");
	    return null;
        }

        // The bypass permission only blocks warnings from players; the console can still warn.
        if (user.hasPermission(PermissionsManager.CMIPerm.command_ban_bypass) && sender instanceof Player) {
	    plugin.info(this, sender, "cantBan");
	    return null;
        }

        CMIPlayerWarning warning = user.addWarning(sender.getName(), reason, cat);
        // Read after addWarning, which is why the range below subtracts this category's points to
        // find its lower bound.
        int previousPoints = user.getWarningPoints();

        user.addForDelayedSave();

        // With no reason given, the category's default reason is announced; the warning's own
        // category is used because cat may be null.
        String r = reason.isEmpty() ? warning.getCategory().getDefaultReason() : reason;

        Snd snd = new Snd().setSender(sender).setTarget(user);

        if (!silent) {
	    // When not silent, each online player except the sender gets the broadcast, then the
	    // sender gets it once.
	    for (Player onl : Bukkit.getOnlinePlayers()) {
	        if (onl.getName().equalsIgnoreCase(sender.getName()))
		    continue; // going to be processed below anyway so skipping
	        plugin.info(this, onl, "messageToAll", snd, "[reason]", r);
	    }

	    plugin.info(this, sender, "messageToAll", snd, "[reason]", r);
        } else {
	    // When silent, only the target gets the normal message and the sender gets the
	    // silent-tagged copy.
	    plugin.info(this, user, "messageToAll", snd, "[reason]", r);
	    plugin.info(this, sender, "banedSilent", snd, "[reason]", r);
        }

        // The range runs from just above the total before this warning to the total after, e.g. a
        // 3-point warning reaching 7 passes 5, 6 and 7.
        List<String> cmdList = plugin.getWarningManager().getCommandsByWarns(user.getPlayer(), previousPoints - warning.getCategory().getPoints() + 1, previousPoints);

        if (!cmdList.isEmpty())
 	    plugin.getSpecializedCommandManager().processCmds(cmdList);

	return true;
    }
}
