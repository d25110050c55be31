/*
 * Sets a player's name plate prefix, suffix and name color, then reapplies and saves it. It
 * refuses servers below 1.9 and setups where team management is disabled. "-pref:" and "-suf:"
 * each start a text that keeps taking the plain words that follow, until the other flag appears.
 * "-c:" gives a color code, "-s" silences feedback, and the first other word names the target. Any
 * part left out keeps its stored value, and prefix and suffix are cut to the limits of the running
 * server version.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;
import com.Quarilor.CMI.utils.VersionChecker;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class nameplate implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("feedback", "&eYou have updated nameplate for &3[playerDisplayName]&e (&3[offon]&e).");
	c.get("targetfeedback", "&eYour nameplate got updated");
    }

    @Override
    @CAnnotation(priority = 70, info = "&eSet players name plate prefix, suffix or its color", args = "(playerName) (-pref:[prefix]) (-suf:[suffix]) (-c:[colorCode])", tab = { "playername",
	"%%-pref:", "%%-suf:", "%%-c:" }, explanation = {}, regVar = -666, consoleVar = -100, others = true)
    public Boolean perform(CMI plugin, final CommandSender sender, String[] args) {

	if (VersionChecker.Version.isCurrentLower(VersionChecker.Version.v1_9_R1)) {
	    sender.sendMessage(ChatColor.RED + "Only for 1.9+ servers");
	    return false;
	}

	if (Config.DisableTeamManagement) {
	    plugin.sendMessage(sender, LC.info_TeamManagementDisabled);
	    return null;
	}

	boolean silent = false;
	String name = null;
	String prefix = null;
	String suffix = null;
	String color = null;

	boolean addPref = false;
	boolean addSuf = false;

	for (String one : args) {
	    if (one.startsWith("-c:")) {
		color = one.substring("-c:".length());
		continue;
	    }

	    if (one.equalsIgnoreCase("-s")) {
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		    silent = true;
		continue;
	    }
	    // Once a prefix has started, each later plain word is added after a space. So the
	    // arguments "-pref:&a[VIP]" and "Gold" give "&a[VIP] Gold". A "-suf:" word ends the prefix
	    // and starts the suffix.
	    if (one.startsWith("-pref:") || addPref && !one.startsWith("-suf:")) {
		if (prefix == null) {
		    prefix = "";
		}
		if (one.startsWith("-pref:")) {
		    prefix += one.substring("-pref:".length());
		} else {
		    prefix += " " + one;
		}
		addSuf = false;
		addPref = true;
	    } else if (one.startsWith("-suf:") || addSuf) {
		if (suffix == null) {
		    suffix = "";
		}
		if (one.startsWith("-suf:")) {
		    suffix += one.substring("-suf:".length());
		} else {
		    suffix += " " + one;
		}
		addPref = false;
		addSuf = true;
	    } else {
		// Only the first word outside a prefix or suffix becomes the name; later such words are
		// ignored.
		if (name == null)
		    name = one;
	    }
	}

	Player target = plugin.getTarget(sender, name, this);
	if (target == null)
	    return null;
	CMIUser u = plugin.getPlayerManager().getUser(target);

	if (prefix == null)
	    prefix = u.getNamePlatePrefix();
	// 1.13+ servers allow 64 prefix characters and older ones 16. A set glow takes 2 of them, so a
	// glowing player on 1.13+ keeps at most 62.
	if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_13_R1)) {
	    int lim = 64;
	    if (u.getGlow() != null)
		lim -= 2;
	    if (prefix != null && prefix.length() > lim)
		prefix = prefix.substring(0, lim);
	} else {
	    int lim = 16;
	    if (u.getGlow() != null)
		lim -= 2;
	    if (prefix != null && prefix.length() > lim)
		prefix = prefix.substring(0, lim);
	}

	if (suffix == null)
	    suffix = u.getNamePlateSuffix();
	// On 1.13+ a suffix of 64 or more characters is cut to 63; on older servers any suffix over 15
	// is cut to 15.
	if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_13_R1)) {
	    if (suffix != null && suffix.length() >= 64)
		suffix = suffix.substring(0, 63);
	} else {
	    if (suffix != null && suffix.length() > 15)
		suffix = suffix.substring(0, 15);
	}

	u.setNamePlatePrefix(prefix);
	u.setNamePlateSuffix(suffix);

	// An unknown color code is ignored, and the stored name color stays.
	if (color != null && Util.CMIChatColor.getColor(color) != null)
	    u.setNamePlateNameColor(Util.CMIChatColor.getColor(color).getColor());

	u.reaplyNamePlate();

	Snd snd = new Snd().setSender(sender).setTarget(target);
	plugin.save(target);

	if (!silent)
	    plugin.info(this, sender, "feedback", snd);
	// The target gets its own notice only when it isn't the sender.
	if (!target.getName().equalsIgnoreCase(sender.getName()) && !silent)
	    plugin.info(this, target, "targetfeedback", snd);
	return true;
    }
}
