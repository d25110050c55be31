/*
 * Lifts a ban from an IP address or from a player. An argument the ip manager accepts is handled
 * only through the server's IP ban list. Any other argument is looked up as a CMI user, and a name
 * with no user can still be pardoned from the server's name ban list. A user counts as banned when
 * either his own ban flag or the name ban list marks him.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class unban implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("unbanned", "&6[playerDisplayName] &ehas been unbanned by &6[senderDisplayName]");
	cfg.get("unbannedIp", "&6[ip] &ehas been unbanned by &6[senderDisplayName]");
	cfg.get("notBanned", "&6[playerDisplayName] &eis not banned");
	cfg.get("notBannedIp", "&6[ip] &eis not banned");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eUnban player or ip", args = "[playerName/ip]", tab = "bannedplayername", others = false, consoleVar = 1, regVar = 1)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String target = args[0];
	Snd snd = new Snd().setSender(sender);

	// An address lifts its ip ban.
	if (plugin.getIpManager().ipIsOk(target)) {
	    // Tested before any user lookup, so a string the ip manager accepts is never treated as a
	    // player name.
	    BanList list = Bukkit.getBanList(BanList.Type.IP);
	    if (!list.isBanned(target)) {
		plugin.info(this, sender, "notBannedIp", snd, "[ip]", target);
		// An address that is not banned still returns true, while a missing player below returns
		// null.
		return true;
	    }
	    list.pardon(target);
	    plugin.info(this, sender, "unbannedIp", snd, "[ip]", target);
	    return true;
	}

	CMIUser user = plugin.getPlayerManager().getUser(target);
	if (user == null) {
	    // A name only the server's list knows is still lifted from it.
	    if (Bukkit.getBanList(BanList.Type.NAME).isBanned(target)) {
		Bukkit.getBanList(BanList.Type.NAME).pardon(target);
		// No CMIUser exists here, so the target name is set from the raw argument.
		plugin.info(this, sender, "unbanned", snd.setTargetName(target));
		return true;
	    }
	    plugin.sendMessage(sender, LC.info_NoPlayer);
	    return null;
	}
	snd.setTarget(user);
	// Both sources are checked, so a ban known only to the server list still reaches unBan.
	if (!user.isBanned() && !Bukkit.getBanList(BanList.Type.NAME).isBanned(user.getName())) {
	    plugin.info(this, sender, "notBanned", snd);
	    return true;
	}
	user.unBan();
	plugin.info(this, sender, "unbanned", snd);
	return true;
    }
}
