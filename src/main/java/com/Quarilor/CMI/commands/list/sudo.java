/*
 * Makes an online player run a command or send a chat line for the sender. perform finds the
 * target from the first argument and joins the rest into one string. It refuses targets that hold
 * the sudo bypass permission. It then either chats the text after a "c:" prefix, or fires a
 * PlayerCommandPreprocessEvent and runs the possibly rewritten command unless a listener cancelled
 * it.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class sudo implements Cmd {
    @Override
    public void getExtra(ConfigReader config) {
        config.get("performed", "&ePerformed '&6[command]&e' command as &6[playerDisplayName] &eplayer");
    }

    @Override
    @CAnnotation(priority = 70, info = "&eForce another player to perform command", args = "[playerName] (command/c:[text])", tab = "playername", explanation = "cmi.command.sudo.bypass - protects player from being 'trolled'", regVar = {
	-100, -1 }, consoleVar = { -100, -1 }, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Player pl = plugin.getPlayer(args[0]);

	// A player sender who cannot see the target gets the same not online reply as for an absent
	// player.
	if (pl == null || (sender instanceof Player && !((Player) sender).canSee(pl))) {
	    plugin.sendMessage(sender, LC.info_NotOnline);
	    return null;
	}

	String z = "";
	// Example: args "Steve", "give", "Steve", "dirt" give z = "give Steve dirt". With only a name,
	// z stays empty.
	if (args.length > 1) {
	    for (int i = 1; i < args.length; i++) {
		if (!z.isEmpty())
		    z += " ";
		z += args[i];
	    }
	}

	if (PermissionsManager.CMIPerm.command_sudo_bypass.hasPermission(pl)) {
	    Snd send = new Snd().setSender(sender).setTarget(pl);
	    plugin.sendMessage(sender, LC.info_cantDoForPlayer, send);
	    return null;
	}

	if (z.startsWith("c:"))
	    pl.chat(z.substring(2, z.length()));
	else {
	    if (!z.startsWith("/"))
		z = "/" + z;
	    // The event is fired by hand so listeners can cancel or rewrite the command. The message
	    // is read back afterwards and its leading slash is stripped, because performCommand takes
	    // the command without one.
	    PlayerCommandPreprocessEvent cpe = new PlayerCommandPreprocessEvent(pl, z);
	    Bukkit.getServer().getPluginManager().callEvent(cpe);
	    if (!cpe.isCancelled()) {
		Snd send = new Snd().setSender(sender).setTarget(pl);
		plugin.info(this, sender, "performed", "[command]", z, send);

		z = cpe.getMessage();
		if (z.startsWith("/"))
		    z = z.substring(1, z.length());
		pl.performCommand(z);
	    }
	}
	return true;
    }
}
