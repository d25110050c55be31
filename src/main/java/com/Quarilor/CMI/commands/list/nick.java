/*
 * Handles the nickname command: perform reads a new nickname, an optional player and a silent
 * flag. It checks the color-stripped name against permissions, a blacklist, a name pattern, length
 * bounds and use by other players. If every check passes, it stores the name on the user and
 * refreshes the display name and tab list. getExtra supplies the default message templates that
 * perform sends by key. changeName is a separate static helper: it rewrites a player's profile
 * name through reflection, shows the player to everyone online again, and then resets the field to
 * the earlier name in a finally block.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.TabList.CMITabSortingType;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;
import com.Quarilor.CMI.utils.VersionChecker;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class nick implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	// Registers the default text for each message key. perform sends these by key through
	// plugin.info, and the placeholders are filled from the pairs passed there.
	c.get("changed", "&eNickName changed to &r[newNickName] &efrom &r[oldNickName]");
	c.get("changedTarget", "&eYour nickName changed to &r[newNickName] &eby &r[senderDisplayName]");
	c.get("reset", "&eNick name set to default one");
	c.get("sameNick", "&cYou dont have permission to change into different nick. You can change only colors");
	c.get("blockedNick", "&cYou can't use this nick name");
	c.get("blockedNickLength", "&eNick name is to long. Max &6[amount] &esymbols");
	c.get("blockedNickLengthMin", "&eNick name is to short. Min &6[amount] &esymbols");
	c.get("inUse", "&cNick name is already being used by another player");
    }

    @Override
    @CAnnotation(priority = 48,
	info = "&eChanges player name",
	args = "[newNickName/off] (playerName) (-s)",
	tab = { "nickName%%off", "playerName", "-s" },
	explanation = { "To change into different nick name: cmi.command.nick.different",
			"To bypass length protection use cmi.command.nick.bypass.length" },
	regVar = { 1, 2, 3 },
	consoleVar = { 2, 3 },
	others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	String nickName = null;

	boolean silent = false;

	String playerName = null;
	// The -s flag is taken out of the word list whether or not the sender may use it, so it never
	// becomes the nickname or the player. Of the other words, the first is the nickname, the
	// second is the player, and any further words are ignored. For example, "-s Bob Steve" gives
	// nickname Bob and target Steve.
	for (String arg : args) {
	    if (arg.equalsIgnoreCase("-s")) {
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		    silent = true;
		continue;
	    }
	    if (nickName == null) {
		nickName = arg;
		continue;
	    }
	    if (playerName == null)
		playerName = arg;
	}

	CMIUser target = plugin.getUser(sender, playerName, this);

	if (target == null || nickName == null)
	    return null;

	// "off", in any letter case, clears the nickname and skips every check below.
	if (nickName.equalsIgnoreCase("off")) {
	    target.setNickName(null, true);
	    target.updateDisplayName(true);

	    plugin.info(this, sender, "reset");
	    if (plugin.getTabListManager().isUpdatesOnNickChange())
		plugin.getTabListManager().updateTabList(3);
	    if (plugin.getTabListManager().getSortingType().equals(CMITabSortingType.NickName))
		plugin.getTabListManager().updateTabListSorting();

	    return true;
	}

	// Color codes are cleaned for the sender only when colored nicknames are enabled. All later
	// checks use the stripped text, while the colored form is what gets stored.
	if (plugin.getNickNameManager().isColorsNickName())
	    nickName = plugin.getUtilManager().cleanFromColorCodes(sender, nickName, colorlimits.CMIColorTypes.nickname, true);

	String strippedName = Util.CMIChatColor.stripColor(nickName);

	// Without the different-nick permission, the stripped name must equal the current nickname or
	// the real name, ignoring case, so only colors and letter case may change. With real name
	// Steve, "&cSTEVE" strips to STEVE and passes.
	if (!strippedName.equalsIgnoreCase(target.getNickName()) && !strippedName.equalsIgnoreCase(target.getName()) && !PermissionsManager.CMIPerm.command_nick_different.hasPermission(sender)) {
	    plugin.info(this, sender, "sameNick");
	    return null;
	}

	// The stripped name is lowercased before the blacklist lookup.
	if (plugin.getNickNameManager().getNickNameBlackList().contains(strippedName.toLowerCase()) && !PermissionsManager.CMIPerm.command_nick_bypassblacklist.hasPermission(sender)) {
	    plugin.info(this, sender, "blockedNick");
	    return null;
	}

	// The pattern test also uses the lowercased name, and the blacklist-bypass permission skips it
	// as well.
	if (!plugin.getUtilManager().validName(plugin.getNickNameManager().getValidNickNameRegex(), strippedName.toLowerCase()) && !PermissionsManager.CMIPerm.command_nick_bypassblacklist.hasPermission(sender)) {
	    plugin.info(this, sender, "blockedNick");
	    return null;
	}

	// Length counts the characters of the stripped name, so color codes are not counted. With a
	// maximum of 16, a 17-character name fails and the message shows 16.
	if (plugin.getNickNameManager().getNickNameLengthMax() < strippedName.length() && !PermissionsManager.CMIPerm.command_nick_bypass_length.hasPermission(sender)) {
	    plugin.info(this, sender, "blockedNickLength", "[amount]", plugin.getNickNameManager().getNickNameLengthMax());
	    return null;
	}

	// The minimum check mirrors the maximum one, and the length-bypass permission skips both.
	if (plugin.getNickNameManager().getNickNameLengthMin() > strippedName.length() && !PermissionsManager.CMIPerm.command_nick_bypass_length.hasPermission(sender)) {
	    plugin.info(this, sender, "blockedNickLengthMin", "[amount]", plugin.getNickNameManager().getNickNameLengthMin());
	    return null;
	}

	// A name held by the target itself is not treated as in use, so setting the same nickname
	// again or recoloring it passes.
	UUID u = plugin.getNickNameManager().whoUsesName(strippedName);
	if (u != null && !u.equals(target.getUniqueId()) && !PermissionsManager.CMIPerm.command_nick_bypassinuse.hasPermission(sender)) {
	    plugin.info(this, sender, "inUse");
	    return null;
	}

	// The form stored here still contains its color codes.
	target.setNickName(nickName, true);

	// The silent flag suppresses both messages but not the display name and tab list updates
	// below.
	if (!silent) {
	    plugin.info(this, sender, "changed", "[newNickName]", ChatColor.translateAlternateColorCodes('&', nickName),
		"[oldNickName]", target.getDisplayName(false));
	    // The target is told only when their name differs from the sender's, ignoring case. Snd
	    // carries the sender and target so the template's [senderDisplayName] can be filled.
	    if (!target.getName().equalsIgnoreCase(sender.getName())) {
		Snd snd = new Snd();
		snd.setSender(sender);
		snd.setTarget(target);
		plugin.info(this, target, "changedTarget", "[newNickName]", ChatColor.translateAlternateColorCodes('&', nickName), snd);
	    }
	}

	// The same refresh as in the off branch: the tab list updates when that is configured, and it
	// is re-sorted only when sorting by nickname.
	target.updateDisplayName(true);
	if (plugin.getTabListManager().isUpdatesOnNickChange())
	    plugin.getTabListManager().updateTabList(3);
	if (plugin.getTabListManager().getSortingType().equals(CMITabSortingType.NickName))
	    plugin.getTabListManager().updateTabListSorting();
	return true;
    }

    public static void changeName(String name, Player p) {
	String profileFieldName = null;
	// Names over 16 characters are cut to their first 16, so an 18-character name loses its last
	// two.
	if (name.length() > 16)
	    name = name.substring(0, 16);
	// The old name is captured before any change so the finally block can put it back.
	String oldname = p.getName();

	try {
	    // getHandle is looked up by name at runtime on the player's class, and the profile field
	    // is read from the superclass of the object it returns.
	    Object profile = p.getClass().getMethod("getHandle").invoke(p);
	    Class<?> superClass = profile.getClass().getSuperclass();

	    // Profile field name depends on server version
	    if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_15_R1))
		profileFieldName = "bT";
	    else if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_9_R1))
		profileFieldName = "bS";
	    else
		profileFieldName = "bH";

	    Field pField = superClass.getDeclaredField(profileFieldName);
	    pField.setAccessible(true);
	    // The new profile keeps the player's UUID and carries only the new name.
	    pField.set(profile, new GameProfile(p.getUniqueId(), name));
	    // Each online player hides and then shows this player while the new profile is set, so
	    // their clients receive the player again.
	    for (Player all : Bukkit.getOnlinePlayers()) {
		all.hidePlayer(p);
		all.showPlayer(p);
	    }
	} catch (Throwable e) {
	    // A failure prints the stack trace and then continues to the finally block.
	    e.printStackTrace();
	} finally {
	    // Restores the original profile name
	    try {
		Object oldProfile = p.getClass().getMethod("getHandle").invoke(p);
		Class<?> superClass = oldProfile.getClass().getSuperclass();

		if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_15_R1))
		    profileFieldName = "bT";
		else if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_9_R1))
		    profileFieldName = "bS";
		else
		    profileFieldName = "bH";

		Field profileField = superClass.getDeclaredField(profileFieldName);

		profileField.setAccessible(true);
		// Any error while resetting the name is ignored.
		profileField.set(oldProfile, new GameProfile(p.getUniqueId(), oldname));
	    } catch (Throwable e) {
	    }
	}
    }

}
