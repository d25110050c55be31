/*
 * Sets, toggles or colours a player's glowing effect, or opens a colour-picker GUI, and refuses to
 * run on servers older than 1.9. Arguments are scanned once for a colour, -s, true/false, gui and
 * a player name. Each GUI button re-runs this same command with the target and a colour, so a pick
 * returns through perform. Otherwise the colour is stored on the CMIUser, the Bukkit glowing flag
 * is set, the player is saved and feedback goes to the sender and target.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Config;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;
import com.Quarilor.CMI.utils.VersionChecker;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class glow implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("feedback", "&eYou have set [color]glow &eto &3[boolean]&e for &3[playerDisplayName]&e (&3[offon]&e).");
	c.get("targetfeedback", "&eYour [color]glow &emode set to &3[boolean]&e by &3[senderDisplayName]&e.");

	c.get("title", "Pick glow color");
    }

    @Override
    @CAnnotation(info = "&eSet players glow mode", args = "(playerName) [true/false/color/gui]", tab = { "playername", "colors%%true%%false%%gui" },
	explanation = { "Example: /glow Quarilor red", "Permissions: cmi.command.glow.[color] - allows to set particular glow color" },
	regVar = { 0, 1, 2, 3, 4 }, consoleVar = { 1, 2, 3, 4 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	if (VersionChecker.Version.isCurrentLower(VersionChecker.Version.v1_9_R1)) {
	    sender.sendMessage(ChatColor.RED + "Only for 1.9+ servers");
	    return false;
	}
	boolean silent = false;
	String playerName = null;
	Boolean newStatus = null;
	boolean gui = false;
	Util.CMIChatColor color = null;
	for (String one : args) {
	    // The colour test runs first, so a colour word is never taken as the player name. Only the
	    // first colour is kept, and a later colour word can become the name.
	    if (color == null && (color = Util.CMIChatColor.getColor(one)) != null) {
		continue;
	    }
	    // Without the silent permission "-s" is ignored, and it is still not taken as a name.
	    if (one.equalsIgnoreCase("-s")) {
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender)) {
		    silent = true;
		}
	    } else if (one.equalsIgnoreCase("false")) {
		newStatus = false;
	    } else if (one.equalsIgnoreCase("true")) {
		newStatus = true;
	    } else if (one.equalsIgnoreCase("gui")) {
		gui = true;
	    } else if (playerName == null) {
		playerName = one;
	    }
	}

	// The permission suffix is the colour's lowercased enum name, e.g. RED checks "red".
	if (color != null && !PermissionsManager.CMIPerm.command_glow_color_$1.hasPermission(sender, true, color.name().toLowerCase())) {
	    return null;
	}

	Player targetPlayer = plugin.getTarget(sender, playerName, this);
	if (targetPlayer == null) {
	    return null;
	}

	// The GUI opens only when team management is on, no colour or true/false was given, the target
	// is online and "gui" was passed.
	if (!Config.DisableTeamManagement && color == null && newStatus == null && targetPlayer.isOnline() && gui) {
	    CMIGui lg = new CMIGui(targetPlayer);

	    lg.setTitle(plugin.getIM(this, "title"));

	    for (Util.CMIChatColor one : Util.CMIChatColor.values()) {
		if (!one.isColor())
		    continue;
		ItemStack item = CMIMaterial.LEATHER_CHESTPLATE.newItemStack();
		LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
		meta.setColor(one.getRGBColor());

		item.setItemMeta(meta);

		CMIGuiButton button = new CMIGuiButton(item);

		button.setName(one.getBukkitColorCode() + plugin.getUtilManager().firstToUpperCase(one.toString().replace("_", " ")));
		// The command takes the form "<label> glow <player> <colour>", so clicking it goes back
		// through the colour branch of perform.
		button.addCommand(plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + targetPlayer.getName() + " " + one.toString());
		lg.addButton(button);
	    }
	    lg.open();
	    return true;
	}

	// With team management disabled the colour is dropped with a message, and plain glowing still
	// proceeds.
	if (color != null && Config.DisableTeamManagement) {
	    plugin.sendMessage(sender, LC.info_TeamManagementDisabled);
	    color = null;
	}

	if (color != null) {
	    newStatus = true;
	}

	// With no explicit true/false or colour, the current glow state is flipped.
	if (newStatus == null)
	    newStatus = targetPlayer.isGlowing() ? false : true;

	CMIUser user = plugin.getPlayerManager().getUser(targetPlayer);
	// A null colour clears any stored glow colour, so a plain toggle removes an earlier colour.
	user.setGlow(color == null ? null : color.getColor(), false);

	targetPlayer.setGlowing(newStatus);

	user.addForDelayedSave();

	Snd snd = new Snd().setSender(sender).setTarget(targetPlayer);

	plugin.save(targetPlayer);

	if (!silent)
	    plugin.info(this, sender, "feedback", snd, "[color]", color == null ? "" : color.getColorCode(), "[boolean]", newStatus);

	// The target gets its own message only when it is not the sender, compared by name.
	if (!targetPlayer.getName().equalsIgnoreCase(sender.getName())) {
	    if (!silent)
		plugin.info(this, targetPlayer, "targetfeedback", "[boolean]", newStatus, "[color]", color == null ? "" : color.getColorCode(), snd);
	}
	return true;
    }
}
