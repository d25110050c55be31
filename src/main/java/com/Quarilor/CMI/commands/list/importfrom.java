/*
 * Imports data from other plugins. The first argument picks the source: 'hd' runs the hologram
 * converter, and 'essentials' runs the Essentials converter limited to the data kinds named by
 * keywords. Kind keywords are matched case-insensitively in every argument position, including the
 * first, before the source is chosen.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.EssentialsConverter;
import com.Quarilor.CMI.utils.HDConverter;
import com.Quarilor.CMI.utils.importSettings;

import org.bukkit.command.CommandSender;

public class importfrom implements Cmd {

	@Override
	public void getExtra(ConfigReader config) {
		// Locale defaults used by both converters. Bracketed tokens such as [done], [total],
		// [amount] and [name] are placeholders that the sending code fills in.
		config.get("converted", "&eConverted: &6[done]&e/&6[total] &eusers");
		config.get("convertedWarps", "&eConverted &6[amount] &ewarps");
		config.get("noInfo", "&cYou forgot to provide information what you want to import exactly");
		config.get("savingInProgress", "&eData will be saved into data base in next couple minutes depending on how many entries we need to save");

		config.get("HDfile", "&cCould not find HolographicDisplays plugin database file. Aborting.");
		config.get("HDexist", "&cHologram by &7[name] &cname already exists. Skipping.");
		config.get("HDfailed", "&cCould not load hologram (&7[name]&c)");
		config.get("HDimported", "&eImported &7[amount] &eholograms");

	}

	@Override
	@CAnnotation(priority = 48, info = "&eImport data from other plugins", args = "[essentials] [home/warp/nick/logoutlocation/money/mail]", tab = {
		"essentials%%hd", "home%%warp%%nick%%logoutlocation%%money%%mail%%", "home%%", "warp%%",
		"nick%%", "logoutlocation%%", "money%%", "mail%%" }, explanation = {}, regVar = { 1, 2, 3,
			4, 5, 6, 7 }, consoleVar = { 1, 2, 3, 4, 5, 6, 7 }, others = false)
	public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

		// Collects the requested import types. Its map stays empty when no kind keyword appears.
		importSettings settings = new importSettings();

		// Each keyword turns on one import type. A repeated keyword sets the same type to true
		// again, and unknown words are ignored.
		for (String a : args) {
			if (a.equalsIgnoreCase("home"))
				settings.set(EssentialsConverter.importType.homes, true);
			if (a.equalsIgnoreCase("warp"))
				settings.set(EssentialsConverter.importType.warps, true);
			if (a.equalsIgnoreCase("nick"))
				settings.set(EssentialsConverter.importType.nickname, true);
			if (a.equalsIgnoreCase("logoutlocation"))
				settings.set(EssentialsConverter.importType.logoutlocation, true);
			if (a.equalsIgnoreCase("money"))
				settings.set(EssentialsConverter.importType.money, true);
			if (a.equalsIgnoreCase("mail"))
				settings.set(EssentialsConverter.importType.mail, true);
		}

		// An unrecognized source falls through to the final return, so the command reports success
		// without importing anything.
		switch (args[0].toLowerCase()) {
		case "hd":
			// The hologram import does not use the kind settings collected above.
			HDConverter.convert(sender);
			return true;
		case "essentials":
			// An Essentials import with no kind keyword sends noInfo instead of converting.
			if (settings.getMap().isEmpty()) {
				plugin.info(this, sender, "noInfo");
				return true;
			}
			EssentialsConverter.convert(sender, settings);
			return true;
		default:
			break;
		}
		return true;
	}
}
