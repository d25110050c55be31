/*
 * Lists the custom texts, or shows one of them to a player or to everyone online. With no
 * arguments, the sender gets a clickable list of the texts they are allowed to see. With a name,
 * the text is looked up and its permission checked, and the recipient is resolved. It is then
 * shown at the page given by the number argument, with an optional second player passed as the
 * source user.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CustomText.CText;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ctext implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {

	cfg.get("list", "&eCustom Text's: &6");
	cfg.get("check", "&eCheck: &6[text]");
    }

    @Override
    @CAnnotation(info = "&eShows custom text", args = "[cText] (playerName/all) (sourcePlayer)", tab = { "ctext", "playerName", "sourcePlayer" }, regVar = -66, consoleVar = { 2, 3, 4 }, paccess = true, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String cText = null;
	Integer numer = 1;
	String target = null;
	String targetName = null;

	// The first argument is the text name, and any later number sets the page, with the last one
	// winning. The first non-number is the target, and later ones become the source name. Example:
	// "rules Bob 2 Alice" gives text rules, target Bob, page 2 and source Alice.
	for (String one : args) {
	    if (cText == null) {
		cText = one;
	    } else {
		try {
		    numer = Integer.parseInt(one);
		} catch (Exception e) {
		    if (target == null) {
			target = one;
		    } else {
			targetName = one;
		    }
		}
	    }
	}

	if (cText == null) {
	    RawMessage rm = new RawMessage();

	    rm.add(plugin.getIM(this, "list"));
	    for (Map.Entry<String, CText> one : plugin.getCTextManager().getAll().entrySet()) {
		// Texts that require a permission are left out for senders without that text's permission.
		// Each entry that is listed runs "cmi ctext <name>" when clicked.
		if (one.getValue().isRequirePermission() && !PermissionsManager.CMIPerm.command_ctext_$1.hasPermission(sender, one.getValue().getName()))
		    continue;
		rm.add(ChatColor.GOLD + one.getValue().getName() + " ", plugin.getIM(this, "check", "[text]", one.getValue().getName()), "cmi ctext " + one.getValue().getName());
	    }
	    rm.show(sender);

	    return true;
	}

	CText ct = plugin.getCTextManager().getCText(cText);

	if (ct == null) {
	    plugin.info("editctext", sender, "noText");
	    return null;
	}

	if (ct.isRequirePermission() && !PermissionsManager.CMIPerm.command_ctext_$1.hasPermission(sender, ct.getName())) {
	    plugin.sendMessage(sender, LC.info_NoPermission);
	    return null;
	}

	CMIUser u = plugin.getPlayerManager().getUser(targetName);

	// "all" needs the others permission, and it always shows page 1 to every online player,
	// whatever page was given.
	if (target != null && target.equalsIgnoreCase("all")) {
	    if (!PermissionsManager.CMIPerm.command_$1_others.hasPermission(sender, true, this.getClass().getSimpleName()))
		return null;
	    for (Player one : Bukkit.getOnlinePlayers()) {
		plugin.getCTextManager().showCText(one, u, ct, 1);
	    }
	    return true;
	}

	Player player = plugin.getTarget(sender, target, this);
	if (player == null)
	    return null;

	if (!player.isOnline()) {
	    plugin.sendMessage(sender, LC.info_NotOnline);
	    return null;
	}

	// With only a text name, page 1 is shown to the resolved player.
	if (args.length == 1) {
	    plugin.getCTextManager().showCText(player, u, ct, 1);
	    return true;
	}
	if (args.length < 2)
	    return false;

	// The page falls back to the starting value of 1 when no number argument was given.
	plugin.getCTextManager().showCText(player, u, ct, numer);
	return true;
    }
}
