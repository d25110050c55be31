package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class entitynbt implements Cmd {

	/**
	 * Registers no extra locale keys.
	 */
	@Override
	public void getExtra(ConfigReader cfg) {
	}

	@Override
	@CAnnotation(info = "&eCheck entity nbt information",
			regVar = { 0 }, 
			consoleVar = 666, 
			others = false)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
		Player p = (Player) sender;

		Entity entity = plugin.getUtilManager().getTargetEntity(p);
		if (entity != null) {
			plugin.sendMessage(sender, LC.info_Spliter);
			plugin.getNMS().printEntityTag(entity, p);
			plugin.sendMessage(sender, LC.info_Spliter);
		} else {
			plugin.sendMessage(sender, LC.info_lookAtEntity);
		}
		return true;
	}
}
