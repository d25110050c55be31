package com.Quarilor.CMI.Modules.CustomText;

import java.util.ArrayList;
import java.util.List;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.Locale.Language;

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
     * A written book holding the text's pages, its placeholders filled for the player.
     */
    public org.bukkit.inventory.ItemStack convertToBook(org.bukkit.entity.Player player) {
	org.bukkit.inventory.ItemStack book = new org.bukkit.inventory.ItemStack(org.bukkit.Material.WRITTEN_BOOK);
	org.bukkit.inventory.meta.BookMeta meta = (org.bukkit.inventory.meta.BookMeta) book.getItemMeta();
	Snd snd = new Snd().setSender(player).setTarget(player);
	List<String> list = new ArrayList<>();
	for (List<String> page : pages)
	    list.add(Language.translate(CMI.getInstance().getLM().updateSnd(snd, String.join("\n", page))));
	meta.setTitle(name.length() > 32 ? name.substring(0, 32) : name);
	meta.setAuthor(player.getName());
	meta.setPages(list);
	book.setItemMeta(meta);
	return book;
    }
}
