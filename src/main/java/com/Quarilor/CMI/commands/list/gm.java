/*
 * Sets a player's game mode from a name, a short letter code or a number 0-3. The last mode word
 * wins, -s with permission mutes the target's message, and any other word becomes the target name.
 * A per-mode permission is required, and switching to creative or spectator clears the user's tfly
 * value before the player is saved and notified.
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

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class gm implements Cmd {
    @Override
    public void getExtra(ConfigReader c) {
	c.get("feedback", "&eYou have set &3[playerDisplayName]&e (&3[offon]&e) to gamemode &3[gameMode]&e.");
	c.get("targetfeedback", "&eYour game mode was set to &3[gameMode]&e by &3[senderDisplayName]&e.");
    }

    @Override
    @CAnnotation(info = "&eSet players game mode", args = "(playerName) [gamemode]", tab = { "playername", "gamemode" }, regVar = { 1, 2, 3 }, consoleVar = {
	2, 3 }, customAlias = { "gamemode", "+creative:gmc", "+survival:gms", "+spectator:gmsp", "+adventure:gma" }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	GameMode gamemode = null;
	String name = null;
	boolean silent = false;
	for (String one : args) {
	    // Each mode word overwrites the previous one, so "gm c s" sets survival.
	    switch (one.toLowerCase()) {
	    case "c":
	    case "1":
	    case "creative":
		gamemode = GameMode.CREATIVE;
		continue;
	    case "s":
	    case "0":
	    case "survival":
		gamemode = GameMode.SURVIVAL;
		continue;
	    case "a":
	    case "2":
	    case "adventure":
		gamemode = GameMode.ADVENTURE;
		continue;
	    case "sp":
	    case "3":
	    case "spectator":
		try {
		    gamemode = GameMode.SPECTATOR;
		} catch (Exception e) {
		}
		continue;
	    }
	    // Without the silent permission "-s" is treated as a player name.
	    if (one.equalsIgnoreCase("-s") && PermissionsManager.CMIPerm.command_silent.hasPermission(sender)) {
		silent = true;
		continue;
	    }
	    // Every unrecognised word overwrites name, so the last one is used.
	    name = one;
	}

	if (gamemode == null) {
	    sender.sendMessage(plugin.getMsg(LC.info_NoGameMode));
	    return null;
	}

	CMIUser user = plugin.getUser(sender, name, this);
	if (user == null)
	    return null;
	Player targetPlayer = user.getPlayer();

	// The permission suffix is the lowercased mode name, e.g. "creative" or "spectator".
	if (!PermissionsManager.CMIPerm.command_gm_$1.hasPermission(sender, true, gamemode.name().toLowerCase())) {
	    return null;
	}

	plugin.getReflectionManager().setGameMode(targetPlayer, gamemode);
	if (gamemode == GameMode.CREATIVE || gamemode.name().equalsIgnoreCase("SPECTATOR")) {
	    user.setTfly(null);
	}
	plugin.save(targetPlayer);

	Snd snd = new Snd().setSender(sender).setTarget(targetPlayer);

	// The sender's feedback is sent even with -s; silence only suppresses the target's message
	// below.
	plugin.info(this, sender, "feedback", snd, "[gameMode]", plugin.getLM().getMessage("info.variables." + gamemode.name().toLowerCase()));
	if (!targetPlayer.getName().equalsIgnoreCase(sender.getName())) {
	    if (!silent)
		plugin.info(this, targetPlayer, "targetfeedback", snd, "[gameMode]", plugin.getLM().getMessage("info.variables." + gamemode.name().toLowerCase()));
	}
	return true;
    }
}
