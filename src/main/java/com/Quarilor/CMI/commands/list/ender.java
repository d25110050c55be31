/*
 * Opens a player's ender chest for the sender. The last argument picks the target. The sender's
 * own chest opens directly, while any other player's chest goes through the ender chest manager
 * and is followed by a feedback message. getExtra registers the default title and feedback texts.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ender implements Cmd {

	@Override
	public void getExtra(ConfigReader cfg) {
		cfg.get("title", "&8[playerDisplayName] Ender Chest");
		cfg.get("feedback", "&eYou are editing &3[playerDisplayName] &eenderchest (&3[offon]&e).");
	}

	@Override
	@CAnnotation(priority = 20, info = "&eOpens players ender chest", 
			args = "(playerName)", tab = "playerName", 
			explanation = {"cmi.command.ender.preventmodify - prevents inventory modifications", "cmi.enderedit - allows to edit opened inventory"}, 
			regVar = { 0, 1, 2 },
			consoleVar = 666,
			customAlias = { "ce", "ec", "cend", "enderchest" },
			others = true)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		// Only the last argument survives the loop, so earlier arguments are ignored; with no
		// arguments n stays null and getTarget gets no name.
		String n = null;
		for (String one : args) {
			n = one;
		}

		Player target = plugin.getTarget(sender, n, this);

		// A null target ends the command with null before anything is opened.
		if (target == null) {
			return null;
		}
		
		Player p = (Player) sender;
		
		// Opening players himself enderchest
		if (sender.getName().equalsIgnoreCase(target.getName())) {
			// Own chest opens straight from the player's ender chest inventory, with no manager
			// call and no feedback message.
			p.openInventory(p.getEnderChest());
			return true;
		}

		// Snd carries sender and target so placeholders such as [playerDisplayName] and [offon] in
		// the feedback text can be filled.
		Snd snd = new Snd().setSender(sender).setTarget(target);
		plugin.getEnderChestManager().openEnderChest(p, target);
		plugin.info(this, sender, "feedback", snd);		
		
		return true;
	}

}
