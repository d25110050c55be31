/*
 * Bans a named player, fires a CMIPlayerBanEvent, and announces the ban. The first argument is the
 * target, "-s" among the rest silences the announcement, and any other arguments form the reason.
 * The command refuses to let senders ban themselves, and it refuses player senders whose target
 * holds the ban bypass permission. After setBanned, the reason is read back from the ban entry, so
 * the event and the messages carry the reason as stored rather than the raw argument text.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.events.CMIPlayerBanEvent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ban implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.addComment("message", "Make sure that OverrideLoginMessage is enabled in config file");
	cfg.get("message", "&cYou are banned from this server!");
	cfg.get("reason", "&6Reason: &e[reason]");
	cfg.get("defaultReason", "&eViolated server rules");
	cfg.get("messageToAll", "&6[playerDisplayName] &egot banned by &6[senderDisplayName] &efor: &6[reason]");
	cfg.get("banedSilent", "&7[&8Silent&7]&6[playerDisplayName] &egot banned by &6[senderDisplayName] &efor: &6[reason]");
	cfg.get("noSelfBan", "&cYou can't ban yourself");
	cfg.get("cantBan", "&cYou can't ban this player");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eBan player", args = "[playerName] (reason) (-s)", tab = "playername", others = false, consoleVar = -100, regVar = -100, explanation = "cmi.command.ban.bypass - to bypass ban")
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String pname = null;
	String reason = "";
	boolean silent = false;
	// The first argument is always the name, even if it is "-s"; "Steve -s griefing spawn" gives
	// pname Steve, silent true and reason "griefing spawn".
	for (String one : args) {
	    if (pname == null) {
		pname = one;
		continue;
	    }
	    if (one.equalsIgnoreCase("-s")) {
		silent = true;
		continue;
	    }

	    if (!reason.isEmpty())
		reason += " ";
	    reason += one;
	}

	CMIUser user = plugin.getPlayerManager().getUser(pname);

	if (user == null) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}

	// The self-ban check compares names case-sensitively.
	if (user.getName().equals(sender.getName())) {
	    plugin.info(this, sender, "noSelfBan");
	    return null;
	}

	// The bypass check applies only when a player is the sender, so a console sender can ban
	// bypass holders.
	if (user.hasPermission(PermissionsManager.CMIPerm.command_ban_bypass) && sender instanceof Player) {
	    plugin.info(this, sender, "cantBan");
	    return null;
	}

	user.setBanned(reason, sender, null);
	reason = user.getBanEntry().getReason();

	// The event is fired after the ban is already applied, with a null fourth argument matching
	// the null passed to setBanned.
	CMIPlayerBanEvent event = new CMIPlayerBanEvent(sender, user.getPlayer(), reason, null);
	Bukkit.getServer().getPluginManager().callEvent(event);

	Snd sm = new Snd().setSender(sender).setTarget(user);

	if (!silent) {
	    // The sender is skipped by name inside the loop and messaged once afterwards, so a player
	    // sender does not get the announcement twice and a console sender still gets it.
	    for (Player one : Bukkit.getOnlinePlayers()) {
		if (one.getName().equalsIgnoreCase(sender.getName()))
		    continue;
		plugin.info(this, one, "messageToAll", sm, "[reason]", reason);
	    }
	    plugin.info(this, sender, "messageToAll", sm, "[reason]", reason);

	} else
	    plugin.info(this, sender, "banedSilent", sm, "[reason]", reason);

	return true;
    }
}
