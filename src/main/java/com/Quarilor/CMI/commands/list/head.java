/*
 * Gives a player-head item for a named player or UUID to a target player. perform parses the
 * arguments into a source, an optional target and an optional amount, then clamps the amount. It
 * checks the permissions for using another source and for giving to another player. It builds the
 * skull from either a UUID or a name and adds it to the target's inventory through the player
 * manager.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class head implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("Feedback", "&3[headName] &6head created!");
	c.get("targetFeedback", "&eYou got &3[headName] &ehead from &3[senderDisplayName]&e!");
    }

    @Override
    @CAnnotation(info = "&eGet players head", args = "[sourceName] (targetName) (-s) (amount)", tab = { "playername", "playername" }, regVar = { 0, 1, 2, 3 }, consoleVar = { 2, 3 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	boolean silentTarget = false;

	String playerName = null;
	String source = null;
	Integer amount = null;

	// Parsing is positional with checks. The first argument is the source. Later arguments become
	// the target only if a user record exists for them, and otherwise are tried as the amount.
	// Non-numbers are ignored. For example, "Notch 5" gives 5 heads when no user is named "5".
	for (String a : args) {
	    if (a.equalsIgnoreCase("-s") && PermissionsManager.CMIPerm.command_silent.hasPermission(sender)) {
		silentTarget = true;
	    } else if (source == null)
		source = a;
	    else if (playerName == null && plugin.getPlayerManager().getUser(a) != null)
		playerName = a;
	    else if (amount == null) {
		try {
		    amount = Integer.parseInt(a);
		} catch (Exception | Error e) {
		}
	    }
	}

	if (amount != null) {
	    // Clamps the amount to 1..999: 0 becomes 1 and 1500 becomes 999.
	    amount = amount < 1 ? 1 : amount > 999 ? 999 : amount;
	}

	// A player who gives no source gets their own head.
	if (source == null && sender instanceof Player)
	    source = sender.getName();

	Player target = plugin.getTarget(sender, playerName, this);

	// A missing source or target, or a failed check for another source or another target, ends the
	// command with null.
	if (source != null && target != null) {
	    if (!source.equalsIgnoreCase(sender.getName()) && !PermissionsManager.CMIPerm.command_head_othersource.hasPermission(sender, true, new String[0]))
		return null;
	    if (!target.getName().equalsIgnoreCase(sender.getName()) && !PermissionsManager.CMIPerm.command_$1_others.hasPermission(sender, true, new String[] { getClass().getSimpleName() }))
		return null;

	} else
	    return null;

	ItemStack stack = CMIMaterial.PLAYER_HEAD.newItemStack();

	SkullMeta skullMeta = (SkullMeta) stack.getItemMeta();

	// A 36 character source is treated as a UUID
	if (source.length() == 36) {
	    try {
		skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(UUID.fromString(source)));
	    } catch (Exception e) {
		return false;
	    }
	    stack.setItemMeta(skullMeta);
	} else if (!source.isEmpty()) {
	    skullMeta.setOwner(source);
	    stack.setItemMeta(skullMeta);
	} else
	    return false;

	// With no amount given, the stack keeps the amount that newItemStack created.
	if (amount != null)
	    stack.setAmount(amount);

	plugin.getPlayerManager().getUser(target).getInventory().addItem(stack);

	plugin.save(target);

	Snd snd = new Snd().setSender(sender).setTarget(target);

	// Both messages show the raw source, so a UUID source appears as the UUID text.
	plugin.info(this, sender, "Feedback", "[headName]", source, snd);

	// The target is only messaged when it is someone else and -s was not given with permission.
	if (!target.getName().equalsIgnoreCase(sender.getName()) && !silentTarget)
	    plugin.info(this, target, "targetFeedback", "[headName]", source, snd);

	return true;
    }
}
