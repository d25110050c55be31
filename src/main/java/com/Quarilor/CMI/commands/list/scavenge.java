/*
 * Opens the scavenge manager's extractor for a target player, used to recycle an item and its
 * enchantments. getExtra registers the default message templates for chances, costs, results and
 * the title.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;

public class scavenge implements Cmd {

	@Override
	public void getExtra(ConfigReader config) {
		config.get("enchantWorth", "&eEnchantment worth: &7[price]");
		config.get("enchantFailChance", "&4Fail chance: &7[chance]%");
		config.get("enchantFailed", "&cFailed. &7[enchant]&c level &7[level] &cWith &7[chance]% &cfail chance");
		config.get("enchantLevelChance", "&cLevel lower chance: &7[chance]%");
		config.get("gotIngredients", "&eYou got [itemList]");
		config.get("gotIngredientsFormat", "&6[material]&7-&6[amount]");
		config.get("itemBroke", "&cItem broke with [chance]% break chance");
		config.get("confirm", "&2Confirm scavenge. Cost: &c[price]");
		config.get("itemBreakChance", "&cItem break chance: [chance]%");
		config.get("itemBreakChanceExtra", "&c[durability]% durability adds [chance]% break chance");
		config.get("itemBreak", "&cItem will break on click!");
		config.get("ingredientReturnChance", "&7Ingredient return chance: [chance]%");
		config.get("cantScavenge", "&cCan't scavenge");
		config.get("insertItem", "&2Insert item in a slot above");
		config.get("scavengeCost", "&8Scavenge cost: [cost]");
		config.get("title", "&2Scavenger");
	}

	@Override
	@CAnnotation(info = "&eRecycle item and its enchantments", args = "(playerName)", tab = "playername", explanation = {}, regVar = { 0, 1, 2 }, consoleVar = { 666 }, others = true, alias = true, customAlias = { "salvage", "recycle" })
	public Boolean perform(final CMI cmi, final CommandSender sender, final String[] args) {

		String target = null;
		// Every argument overwrites target, so only the last one counts. With no arguments it
		// stays null.
		for (String oneArg : args) {
			target = oneArg;
		}

		CMIUser user = cmi.getUser(sender, target, this);
		// If no user is resolved, the command returns false. The offline case below instead sends
		// its own message and returns null.
		if (user == null)
			return false;

		// The extractor opens for a live player, so an offline target is refused with the
		// not-online message.
		if (!user.isOnline()) {
			cmi.sendMessage(sender, LC.info_NotOnline);
			return null;
		}

		cmi.getScavengeManager().openExtractor(user.getPlayer());

		return true;
	}
}
