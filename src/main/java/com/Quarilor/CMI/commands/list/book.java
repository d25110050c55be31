/*
 * Edits the written book held in the target's main hand: it sets the author or title, or unlocks
 * the book back into a writable book. Arguments are scanned first to pick the action and gather
 * the remaining words into text. Then the target and held item are checked, and finally the
 * changed meta is written back to the item and the hand, followed by an inventory refresh.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.commands.CommandsHandler;
import com.Quarilor.CMI.utils.DateFormat;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class book implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("noitem", "&cNot holding any item in hand.");
	config.get("notBook", "&cItem is not written book.");
	config.get("wrongValue", "&cItem is not closed written book.");
	config.get("inccorectAction", "&eIncorrect action name.");
	config.get("authorChanged", "&eAuthor changed to: [author]");
	config.get("titleChanged", "&eTitle changed to: [title]");
	config.get("unlocked", "&eBook was unlocked");
    }

    private enum Action {
	Author,
	Title,
	Unlock,
	None;
    }

    @Override
    @CAnnotation(info = "&eBook editing", args = "[Author/Title/Unlock] [value]", tab = "Author%%Title%%Unlock", regVar = -100, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Action ch = Action.None;

	String text = "";
	// Only the first Author, Title or Unlock word, in any case, picks the action; every other
	// word, including later keywords and words before it, joins the text separated by spaces, so
	// "Title My Book" gives the text "My Book".
	for (String one : args) {

	    if (!text.isEmpty())
		text += " ";

	    if (ch == Action.None) {

		if (one.equalsIgnoreCase("Author")) {
		    ch = Action.Author;
		    continue;
		}

		if (one.equalsIgnoreCase("Title")) {
		    ch = Action.Title;
		    continue;
		}

		if (one.equalsIgnoreCase("Unlock")) {
		    ch = Action.Unlock;
		    continue;
		}
	    }
	    text += one;
	}

	Player player = plugin.getTarget(sender, null, this);
	if (player == null)
	    return null;

	ItemStack item = plugin.getNMS().getItemInMainHand(player);

	// The action is checked only after the target is resolved, so a missing target is reported
	// first.
	if (ch == Action.None) {
	    plugin.info(this, sender, "inccorectAction");
	    return null;
	}

	if (item == null || item.getType() == Material.AIR) {
	    plugin.info(this, sender, "noitem");
	    return null;
	}

	if (item.getType() != Material.WRITTEN_BOOK) {
	    plugin.info(this, sender, "notBook");
	    return null;
	}

	BookMeta meta = (BookMeta) item.getItemMeta();

	switch (ch) {
	case Author:
	    meta.setAuthor(ChatColor.translateAlternateColorCodes('&', text));
	    plugin.info(this, sender, "authorChanged", "[author]", meta.getAuthor());
	    break;
	case Title:
	    // Titles over 32 characters are cut to the first 31 plus a tilde, so a 40 character title
	    // ends up 32 characters long.
	    if (text.length() > 32)
		text = text.substring(0, 31) + "~";
	    meta.setTitle(ChatColor.translateAlternateColorCodes('&', text));
	    plugin.info(this, sender, "titleChanged", "[title]", meta.getTitle());
	    break;
	case Unlock:
	    plugin.info(this, sender, "unlocked");
	    // The item is replaced by the stack returned from BookLockState with state 0, and the meta
	    // read earlier is applied to that stack further down.
	    item = plugin.getNMS().BookLockState(item, 0);

	    List<String> lore = meta.getLore();

	    // Drop lore lines that look like the book date line
	    if (lore != null) {
		// Walks backwards so that removals don't shift lines still to be checked; a line is
		// dropped when its distance from today's book date message is 5 or less.
		for (int i = lore.size() - 1; i >= 0; i--) {
		    String one = lore.get(i);
		    int l = CommandsHandler.distance(plugin.getMsg(LC.info_bookDate, "[date]", DateFormat.MiliToDate(System.currentTimeMillis())), one);
		    if (l <= 5)
			lore.remove(i);
		}
		meta.setLore(lore);
	    }

	    // Turning the item into a writable book is what makes it editable again.
	    item.setType(CMIMaterial.WRITABLE_BOOK.getMaterial());
	    break;
	case None:
	    plugin.info(this, sender, "inccorectAction");
	    break;
	}
	// The meta goes back on the item, then the item goes into the hand, then updateInventory sends
	// the change to the client.
	item.setItemMeta(meta);
	plugin.getNMS().setItemInMainHand(player, item);

	player.updateInventory();

	return true;
    }
}
