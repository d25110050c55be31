/*
 * Opens a book view for a player, built either from a named custom text or from the written book
 * the player holds.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CustomText.CText;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class openbook implements Cmd {

    @Override
    @CAnnotation(info = "&eOpen book gui",
		 args = "(cText) (playerName)",
		 tab = { "ctext", "playerName" },
		 regVar = -66,
		 consoleVar = { 2, 3, 4 },
		 paccess = true,
		 others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	Integer count = 1;

	String book = null;
	String playerName = null;
	// The first word is the custom text name. Later words that parse as integers are consumed as a
	// count, and the first other word is the player name.
	for (String one : args) {
	    if (book == null) {
		book = one;
		continue;
	    }
	    try {
		count = Integer.parseInt(one);
		continue;
	    } catch (Exception e) {
	    }
	    if (playerName == null) {
		playerName = one;
		continue;
	    }
	}

	ItemStack item = null;

	Player sTarget = plugin.getTarget(sender, playerName, this);
	if (sTarget == null)
	    return null;

	// Without a text name, the main-hand item is used if it is a written book, otherwise the
	// off-hand item. If neither is a written book, perform returns false.
	if (book == null) {

	    item = plugin.getNMS().getItemInMainHand(sTarget);

	    if (item == null || !item.getType().equals(Material.WRITTEN_BOOK))
		item = plugin.getRef().getItemInOffHand(sTarget);

	    if (item == null || !item.getType().equals(Material.WRITTEN_BOOK))
		return false;
	} else {
	    CText ctext = plugin.getCTextManager().getCText(book);
	    if (ctext == null) {
		// The missing-text message is taken from the editctext command's message set.
		plugin.info("editctext", sender, "noText");
		return null;
	    }

	    // The book is built for the target player.
	    item = ctext.convertToBook(sTarget);
	}
	plugin.getRef().openBook(item, sTarget);

	return true;
    }

    @Override
    public void getExtra(ConfigReader c) {

    }

}
