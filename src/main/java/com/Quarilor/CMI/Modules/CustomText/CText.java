/*
 * Holds one custom text's name, permission flag and pages, each page a list of raw lines. It can
 * render those pages into a written book through CTextManager's markup translation.
 */
package com.Quarilor.CMI.Modules.CustomText;

import java.util.ArrayList;
import java.util.List;

import com.Quarilor.CMI.CMI;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

/**
 * A custom text: its pages of lines, and whether showing it needs cmi.command.ctext.[name].
 */
public class CText {

    private final String name;
    private boolean requirePermission = false;
    private final List<List<String>> pages = new ArrayList<>();

    public CText(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public boolean isRequirePermission() {
	return requirePermission;
    }

    public void setRequirePermission(boolean requirePermission) {
	this.requirePermission = requirePermission;
    }

    public List<List<String>> getPages() {
	return pages;
    }

    /**
     * A written book holding the text's pages, its placeholders filled for the player and its
     * markup made into hover and click parts as ctext shows it in chat.
     */
    public ItemStack convertToBook(Player player) {
	ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
	BookMeta meta = (BookMeta) book.getItemMeta();
	List<String> list = new ArrayList<>();
	for (List<String> page : pages)
	    list.add(CMI.getInstance().getCTextManager().translateRawMessage(player, null, String.join("\n", page)).getRaw());
	// Titles longer than 32 characters are cut to their first 32.
	meta.setTitle(name.length() > 32 ? name.substring(0, 32) : name);
	meta.setAuthor(player.getName());
	book.setItemMeta(meta);
	// The pages are set as an NBT list named pages after the title and author meta has been
	// applied.
	return CMI.getInstance().getNMS().setNBTList(book, "pages", list);
    }
}
