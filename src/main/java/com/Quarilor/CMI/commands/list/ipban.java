/*
 * Bans either a raw IP address or the last known IP of a named player, then fires a matching ban
 * event and announces the ban. Arguments are parsed first into a target, a free-text reason and
 * the "-s" silent flag. The target then picks the path: a raw IP kicks matching online players,
 * while a player target is marked banned on the user. Self-ban and bypass refusals reuse the "ban"
 * command's locale keys.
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
import com.Quarilor.CMI.events.CMIIpBanEvent;
import com.Quarilor.CMI.events.CMIPlayerBanEvent;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ipban implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("message", "&cYou are ip banned from this server!");
	config.get("reason", "&6Reason: &e[reason]");
	config.get("defaultReason", "&eViolated server rules");
	config.get("messageToAll", "&6[playerDisplayName] &egot ip banned by &6[senderDisplayName] &efor: &6[reason]");
	config.get("banedSilent", "&7[&8Silent&7]&6[playerDisplayName] &egot ip banned by &6[senderDisplayName] &efor: &6[reason]");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eBan ip", args = "[ip/playerName] (reason) (-s)", tab = "playername", regVar = -100, consoleVar = -100, explanation = "cmi.command.banip.bypass - to bypass ban", others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String target = null;
	String reason = "";
	boolean silent = false;

	for (String one : args) {
	    if (target == null)
		target = one;
	    else if (one.equalsIgnoreCase("-s")) {
		silent = true;
	    } else {
		if (!reason.isEmpty())
		    reason = reason + " ";
		reason = reason + one;
	    }
	}

	HashMap<String, Integer> ips = new HashMap<String, Integer>();
	CMIUser user = null;
	String targetName = "";
	// A string accepted by ipIsOk is banned directly; otherwise the first argument is looked up as
	// a player name.
	if (args.length >= 1 && plugin.getIpManager().ipIsOk(target)) {
	    ips.put(target, 0);
	    targetName = target;
	} else {
	    target = null;
	    if (args.length >= 1)
		target = args[0];

	    user = plugin.getUser(sender, target, this, false);

	    if (user == null)
		return null;

	    // The map value tells a raw IP (0) from a user's IP (1), but only the keys are read later.
	    ips.put(user.getLastIp(), 1);
	}

	if (ips.isEmpty()) {
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}

	if (user != null && user.getName().equals(sender.getName())) {
	    plugin.info("ban", sender, "noSelfBan");
	    return null;
	}

	// Players holding the bypass permission can only be banned by a sender that is not a player.
	if (user != null && user.hasPermission(PermissionsManager.CMIPerm.command_banip_bypass) && (sender instanceof Player)) {
	    plugin.info("ban", sender, "cantBan");
	    return null;
	}

	if (reason.isEmpty())
	    reason = plugin.getIM(this, "defaultReason");

	for (Map.Entry<String, Integer> one : ips.entrySet()) {
	    // A user with no recorded last IP leaves a null key, which is skipped here.
	    if (one.getKey() == null)
		continue;
	    // Both the server IP ban and a ban-list entry with reason and source are written, with a
	    // null expiration, which the Bukkit ban list treats as permanent.
	    Bukkit.banIP(one.getKey());
	    Bukkit.getBanList(BanList.Type.IP).addBan(one.getKey(), reason, null, sender.getName());
	}

	if (user == null) {

	    CMIIpBanEvent banevent = new CMIIpBanEvent(sender, targetName, reason, null);
	    Bukkit.getServer().getPluginManager().callEvent(banevent);

	    // Only on the raw IP path are online players kicked. They match when their current host
	    // address equals the IP text, bypass holders are spared, and a literal "\n" in the reason
	    // becomes a line break.
	    for (Player one : Bukkit.getOnlinePlayers()) {
		if (one.getAddress().getAddress().getHostAddress().equalsIgnoreCase(targetName) && !PermissionsManager.CMIPerm.command_banip_bypass.hasPermission(one))
		    one.kickPlayer(reason.replace("\\n", "\n"));
	    }

	} else {

	    // On the user path the player is marked banned through setBanned rather than kicked here.
	    user.setBanned(reason, sender, null);

	    CMIPlayerBanEvent banevent = new CMIPlayerBanEvent(sender, user.getPlayer(), reason, null);
	    Bukkit.getServer().getPluginManager().callEvent(banevent);
	}

	// For a raw IP there is no user, so the IP string fills the target name placeholder.
	Snd sn = new Snd().setSender(sender).setTarget(user);
	if (user == null)
	    sn.setTargetName(targetName);

	if (!silent) {
	    // Every online player except the sender gets the broadcast, and the sender then gets it
	    // once, so no one sees it twice.
	    for (Player one : Bukkit.getOnlinePlayers()) {
		if (one.getName().equalsIgnoreCase(sender.getName()))
		    continue;
		plugin.info(this, one, "messageToAll", sn, "[reason]", reason, "[ip]", targetName);
	    }
	    plugin.info(this, sender, "messageToAll", sn, "[reason]", reason, "[ip]", targetName);
	} else
	    plugin.info(this, sender, "banedSilent", sn, "[reason]", reason, "[ip]", targetName);

	return true;
    }

}
