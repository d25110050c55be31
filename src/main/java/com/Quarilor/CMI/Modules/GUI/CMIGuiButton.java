package com.Quarilor.CMI.Modules.GUI;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIClickType;
import com.Quarilor.CMI.utils.Util.CommandType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One slot of a GUI: the item it shows and the command lines a click on it runs. A command
 * added without a click type runs for every click.
 */
public class CMIGuiButton {

    private ItemStack item;
    private Integer slot;
    private final LinkedHashMap<String, CommandType> commands = new LinkedHashMap<String, CommandType>();

    public CMIGuiButton(ItemStack item) {
	this.item = item == null ? null : item.clone();
    }

    public ItemStack getItem() {
	return item;
    }

    public Integer getSlot() {
	return slot;
    }

    public CMIGuiButton setSlot(Integer slot) {
	this.slot = slot;
	return this;
    }

    public CMIGuiButton setName(String name) {
	ItemMeta meta = item == null ? null : item.getItemMeta();
	if (meta != null) {
	    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
	    item.setItemMeta(meta);
	}
	return this;
    }

    public CMIGuiButton addLore(String line) {
	ItemMeta meta = item == null ? null : item.getItemMeta();
	if (meta != null) {
	    List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<String>();
	    lore.add(ChatColor.translateAlternateColorCodes('&', line));
	    meta.setLore(lore);
	    item.setItemMeta(meta);
	}
	return this;
    }

    public CMIGuiButton addCommand(String command) {
	return addCommand(command, CommandType.gui);
    }

    public CMIGuiButton addCommand(String command, CommandType type) {
	commands.put(command, type);
	return this;
    }

    /**
     * Runs the button's command lines in order as the player: a silent one straight through the
     * server's command map, the others as if he typed them.
     */
    public void click(Player player, GUIClickType click) {
	if (action != null) {
	    action.accept(player);
	    return;
	}
	if (clickCommands.containsKey(click)) {
	    CMI.getInstance().performCommand(player, "/" + clickCommands.get(click));
	    return;
	}
	for (Entry<String, CommandType> one : new ArrayList<Entry<String, CommandType>>(commands.entrySet())) {
	    if (one.getValue() == CommandType.silent)
		player.performCommand(one.getKey());
	    else
		CMI.getInstance().performCommand(player, "/" + one.getKey());
	}
    }

    // ---- items ----

    public CMIGuiButton(int slot, com.Quarilor.CMI.Modules.CmiItems.CMIMaterial material, String name) {
	this(material.newItemStack());
	this.slot = slot;
	setName(name);
    }

    // ---- player 2 ----

    private final java.util.Map<GUIClickType, String> clickCommands = new java.util.EnumMap<GUIClickType, String>(GUIClickType.class);

    public CMIGuiButton(int slot, ItemStack item) {
	this(item);
	this.slot = slot;
    }

    /**
     * A command line run only for this kind of click (instead of the plain commands).
     */
    public CMIGuiButton addCommand(GUIClickType click, String command) {
	clickCommands.put(click, command);
	return this;
    }

    public CMIGuiButton addLore(List<String> lines) {
	for (String one : lines)
	    addLore(one);
	return this;
    }

    // ---- player 3 ----

    private java.util.function.Consumer<Player> action;

    /**
     * What a click does in place of commands (such as opening what the button stands for).
     */
    public CMIGuiButton setAction(java.util.function.Consumer<Player> action) {
	this.action = action;
	return this;
    }
}
