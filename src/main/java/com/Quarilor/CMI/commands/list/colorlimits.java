/*
 * Lists every chat colour code a target player may use in each of the four text kinds, and offers
 * canUse as the shared permission test. perform sends a title, then one line per CMIColorTypes
 * constant. Each line is built by testing every CMIChatColor through canUse, and a kind with no
 * allowed colour shows the none text instead.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager.CMIPerm;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util.CMIChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Which colour codes a player may use in each kind of text. A code is allowed by
 * cmi.colors.[color] for every kind, or by cmi.colors.[type].[color] for one kind.
 */
public class colorlimits implements Cmd {

    /**
     * The kinds of text that are checked; each constant's name becomes the middle part of the
     * per-kind permission.
     */
    public enum CMIColorTypes {
	publicmessage, privatemessage, me, nickname;
    }

    @Override
    public void getExtra(ConfigReader c) {
	c.get("title", "&eColors [playerDisplayName] can use:");
	c.get("type", "&6[type]&e: [colors]");
	c.get("none", "&7none");
	c.get("removed", "&cYou can't use these colors here: &7[colors]");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eShows the colors a player may use", args = "(playerName)", tab = "playername", regVar = { 0, 1 }, consoleVar = { 1 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	Player target = plugin.getTarget(sender, args.length > 0 ? args[0] : null, this);
	if (target == null)
	    return null;
	plugin.info(this, sender, "title", "[playerDisplayName]", target.getDisplayName());
	for (CMIColorTypes type : CMIColorTypes.values()) {
	    String colors = "";
	    for (CMIChatColor color : CMIChatColor.values()) {
		if (!canUse(target, type, color))
		    continue;
		// Each entry is written in its own colour code and then reset with &r, so the next name
		// starts uncoloured; the space goes only between entries, never before the first.
		colors += (colors.isEmpty() ? "" : " ") + "&" + color.getChar() + color.name().toLowerCase() + "&r";
	    }
	    // An empty list is replaced by the configured none text so that [colors] is never blank.
	    plugin.info(this, sender, "type", "[type]", type.name(), "[colors]", colors.isEmpty() ? plugin.getIM(this, "none") : colors);
	}
	return true;
    }

    /**
     * True if the sender holds either the all-kinds permission for the lowercased colour name or
     * the one for this kind and colour; the general node is tested first and the per-kind node
     * only when it is missing.
     */
    public static boolean canUse(CommandSender sender, CMIColorTypes type, CMIChatColor color) {
	String name = color.name().toLowerCase();
	return CMIPerm.colors_$1.hasPermission(sender, name) || CMIPerm.colors_$1_$2.hasPermission(sender, type.name(), name);
    }
}
