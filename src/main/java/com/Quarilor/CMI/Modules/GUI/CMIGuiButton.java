/*
 * Holds what one slot shows and does: an item copied on entry, plain command lines in insertion
 * order, command lists per click type and an optional action. GUIManager calls updateLooks before
 * opening and click on each click in the GUI; subclasses fill in click(type) and updateLooks.
 * startAutoUpdate repeats updateLooks and update on a timer while the same GUI stays open.
 */
package com.Quarilor.CMI.Modules.GUI;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIClickType;
import com.Quarilor.CMI.utils.Util.CommandType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One slot of a GUI: the item it shows and the command lines a click on it runs. A command
 * added without a click type runs for every click.
 */
public class CMIGuiButton {

    private ItemStack item;
    private Integer slot;
    /**
     * Insertion order is the run order; adding the same line again only changes its type, so it
     * never runs twice.
     */
    private final LinkedHashMap<String, CommandType> commands = new LinkedHashMap<String, CommandType>();

    public CMIGuiButton(ItemStack item) {
	// Cloned so later edits to the caller's stack do not change the button, and setName here
	// leaves the caller's stack alone.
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
	// A null item, or one without meta such as air, keeps its name unchanged.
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
	    // Appends to any existing lore instead of replacing it.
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
	if (action != null)
	    action.accept(player, click);
	// Per-click lists win: when the click type has any, the plain commands are skipped entirely.
	if (clickCommands.containsKey(click))
	    for (String one : clickCommands.get(click))
		CMI.getInstance().performCommand(player, "/" + one);
	else
	    for (Entry<String, CommandType> one : new ArrayList<Entry<String, CommandType>>(commands.entrySet())) {
		if (one.getValue() == CommandType.silent)
		    player.performCommand(one.getKey());
		else
		    CMI.getInstance().performCommand(player, "/" + one.getKey());
	    }
	// Closing comes after every command has run, and the subclass hook click(type) still runs
	// afterwards.
	if (closeInv)
	    player.closeInventory();
	click(click);
    }

    public CMIGuiButton(int slot, CMIMaterial material, String name) {
	this(material.newItemStack());
	this.slot = slot;
	setName(name);
    }

    private final EnumMap<GUIClickType, List<String>> clickCommands = new EnumMap<GUIClickType, List<String>>(GUIClickType.class);

    public CMIGuiButton(int slot, ItemStack item) {
	this(item);
	this.slot = slot;
    }

    /**
     * A command line run only for this kind of click (instead of the plain commands).
     */
    public CMIGuiButton addCommand(GUIClickType click, String command) {
	// The same line may be added twice and then runs twice.
	clickCommands.computeIfAbsent(click, k -> new ArrayList<String>()).add(command);
	return this;
    }

    public CMIGuiButton addLore(List<String> lines) {
	for (String one : lines)
	    addLore(one);
	return this;
    }

    private BiConsumer<Player, GUIClickType> action;

    /**
     * Code run on a click with the player and the kind of click, before the command lines.
     */
    public CMIGuiButton setAction(BiConsumer<Player, GUIClickType> action) {
	this.action = action;
	return this;
    }

    /**
     * What a click does besides the command lines; a button made as a subclass says it here.
     */
    public void click(GUIClickType type) {
    }

    /**
     * Sets the button's name and lore from the state it shows; run when the GUI opens.
     */
    public void updateLooks() {
    }

    /**
     * Puts the button's item, as it looks now, into its slot of the open GUI.
     */
    public void update(CMIGui gui) {
	// Does nothing when the GUI has no inventory yet, the button has no slot, or the slot lies
	// past the inventory's size.
	if (gui.getInventory() != null && slot != null && slot < gui.getInventory().getSize())
	    gui.getInventory().setItem(slot, item);
    }

    /**
     * Refreshes the button every so many ticks while the GUI stays open for its player.
     */
    public void startAutoUpdate(CMIGui gui, int ticks) {
	final CMIGuiButton button = this;
	new BukkitRunnable() {
	    @Override
	    public void run() {
		// Compared by identity: the timer cancels itself once the player has another GUI or none.
		if (CMI.getInstance().getGUIManager().getGui(gui.getPlayer()) != gui) {
		    cancel();
		    return;
		}
		button.updateLooks();
		button.update(gui);
	    }
	}.runTaskTimer(CMI.getInstance(), ticks, ticks);
    }

    public CMIGuiButton(Integer slot, ItemStack item) {
	this(item);
	this.slot = slot;
    }

    public CMIGuiButton(Integer slot, Material material) {
	this(slot, new ItemStack(material));
    }

    public CMIGuiButton(Integer slot, CMIMaterial material) {
	this(slot, material.newItemStack());
    }

    /**
     * A blank pane.
     */
    public CMIGuiButton(Integer slot) {
	this(slot, new ItemStack(Material.GRAY_STAINED_GLASS_PANE));
	setName(" ");
    }

    /**
     * What a click does in place of commands (such as opening what the button stands for).
     */
    public CMIGuiButton setAction(Consumer<Player> action) {
	// Wraps the one-argument action so the click type is dropped; it replaces any earlier action.
	this.action = (player, click) -> action.accept(player);
	return this;
    }

    private boolean closeInv = false;

    /**
     * A button whose item is set later, by updateLooks.
     */
    public CMIGuiButton(int slot) {
	// The cast picks the ItemStack constructor, so the item starts as null.
	this((ItemStack) null);
	this.slot = slot;
    }

    public CMIGuiButton(int slot, Material material, String name) {
	this(new ItemStack(material));
	this.slot = slot;
	setName(name);
    }

    public CMIGuiButton setItem(ItemStack item) {
	this.item = item == null ? null : item.clone();
	return this;
    }

    /**
     * With true a click closes the GUI after its commands ran.
     */
    public CMIGuiButton setCloseInv(boolean closeInv) {
	this.closeInv = closeInv;
	return this;
    }

    /**
     * Locked by default; in a GUI with any unlocked field, GUIManager cancels clicks on locked
     * buttons.
     */
    private boolean locked = true;

    /**
     * A locked field (the default) keeps its item; the player may put items into an unlocked one
     * and take them out.
     */
    public CMIGuiButton lockField() {
	locked = true;
	return this;
    }

    public CMIGuiButton unlockField() {
	locked = false;
	return this;
    }

    public boolean isLocked() {
	return locked;
    }

    /**
     * A plain button with the same item, slot, command lines, action, lock and closing.
     */
    @Override
    public CMIGuiButton clone() {
	// The ItemStack constructor clones the item again; click lists get fresh lists, while the
	// action itself is shared.
	CMIGuiButton copy = new CMIGuiButton(item);
	copy.slot = slot;
	copy.commands.putAll(commands);
	for (Map.Entry<GUIClickType, List<String>> one : clickCommands.entrySet())
	    copy.clickCommands.put(one.getKey(), new ArrayList<String>(one.getValue()));
	copy.action = action;
	copy.locked = locked;
	copy.closeInv = closeInv;
	return copy;
    }
}
