/*
 * Loads material and enchantment prices from Worth.yml into two maps once, in the constructor, and
 * answers lookups from them. The worth and sell commands collect a player's stacks with getItems
 * and price them through getWorth and getEnchantWorth. sellFromGui turns the contents of a closed
 * sell window into money and gives back what has no price. updatePriceInFile changes one material
 * both in memory and in the file, and sales may be appended to a log.
 */
package com.Quarilor.CMI.Modules.Worth;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Item worth by material, kept in Worth.yml (Worth.[MATERIAL].Sell and .Buy, Enchants.[name] per
 * level), and what the worth and sell commands collect from a player.
 */
public class WorthManager {

    /** Which of a player's items worth and sell look at. */
    public enum worthType {
	all, blocks, hand, same;

	/**
	 * Case is ignored; an unknown name gives null.
	 */
	public static worthType getByname(String name) {
	    for (worthType one : values())
		if (one.name().equalsIgnoreCase(name))
		    return one;
	    return null;
	}
    }

    private final CMI plugin;
    private final HashMap<CMIMaterial, WorthItem> worth = new HashMap<>();
    /**
     * Price per enchantment level, keyed by upper-case enchantment name.
     */
    private final HashMap<String, Double> enchantWorth = new HashMap<>();

    public WorthManager(CMI plugin) {
	this.plugin = plugin;
	load();
    }

    private File getFile() {
	return new File(plugin.getDataFolder(), "Worth.yml");
    }

    private void load() {
	worth.clear();
	enchantWorth.clear();
	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(getFile());
	ConfigurationSection sec = cfg.getConfigurationSection("Worth");
	if (sec != null) {
	    for (String key : sec.getKeys(false)) {
		CMIMaterial mat = CMIMaterial.get(key);
		// Keys that name no known material are skipped without a message.
		if (mat.isNone() || mat.getMaterial() == null)
		    continue;
		// A missing Sell reads as 0, and a buy price is set only when the file has a Buy path for
		// the material.
		WorthItem item = new WorthItem(mat.newItemStack(), sec.getDouble(key + ".Sell"));
		if (sec.contains(key + ".Buy"))
		    item.setBuyPrice(sec.getDouble(key + ".Buy"));
		worth.put(mat, item);
	    }
	}
	ConfigurationSection ench = cfg.getConfigurationSection("Enchants");
	// Keys are upper-cased, so file keys in any case match the upper-cased names getEnchantWorth
	// looks up.
	if (ench != null)
	    for (String key : ench.getKeys(false))
		enchantWorth.put(key.toUpperCase(), ench.getDouble(key));
    }

    /**
     * The worth entry of the item's material; null for none, air or a material without one.
     */
    public WorthItem getWorth(ItemStack item) {
	if (item == null)
	    return null;
	return worth.get(CMIMaterial.get(item));
    }

    /**
     * Price per level of the item's enchantments, summed.
     */
    public double getEnchantWorth(ItemStack item) {
	double total = 0D;
	if (item == null)
	    return total;
	for (Map.Entry<Enchantment, Integer> one : item.getEnchantments().entrySet()) {
	    Double price = enchantWorth.get(one.getKey().getName().toUpperCase());
	    // Each level counts: an enchantment at level 3 priced 10 adds 30, and enchantments without
	    // a price add nothing.
	    if (price != null)
		total += price * one.getValue();
	}
	return total;
    }

    /**
     * Keeps the entry and writes its prices to Worth.yml.
     */
    public void updatePriceInFile(WorthItem item) {
	CMIMaterial mat = CMIMaterial.get(item.getItem());
	worth.put(mat, item);
	// Reloads the file and changes only this material's two paths, so other entries and the
	// enchantments stay as they are; a null Buy removes that path.
	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(getFile());
	cfg.set("Worth." + mat.name() + ".Sell", item.getSellPrice());
	cfg.set("Worth." + mat.name() + ".Buy", item.isBuyPriceSet() ? item.getBuyPrice() : null);
	try {
	    cfg.save(getFile());
	} catch (IOException e) {
	    // A failed write is only printed; the price in memory has already changed.
	    e.printStackTrace();
	}
    }

    /**
     * The stacks of the kind asked: the held item, all 36 storage slots, the blocks among them, or
     * those of the held item's material.
     */
    public List<ItemStack> getItems(Player player, worthType type) {
	List<ItemStack> list = new ArrayList<>();
	ItemStack hand = plugin.getNMS().getItemInMainHand(player);
	// Only the main hand counts, and an empty hand gives an empty list.
	if (type == worthType.hand) {
	    if (hand != null && !CMIMaterial.get(hand).isAir())
		list.add(hand);
	    return list;
	}
	// Slots 0 to 35 are the hotbar and main storage; armor and off hand are not looked at.
	for (int i = 0; i < 36; i++) {
	    ItemStack one = player.getInventory().getItem(i);
	    if (one == null || CMIMaterial.get(one).isAir())
		continue;
	    if (type == worthType.blocks && !one.getType().isBlock())
		continue;
	    // With nothing in hand, same collects nothing.
	    if (type == worthType.same && (hand == null || one.getType() != hand.getType()))
		continue;
	    list.add(one);
	}
	return list;
    }

    /**
     * Shows the item with its sell and buy price.
     */
    public void openWorthGui(Player player, CMIItemStack item) {
	WorthItem w = getWorth(item.getItemStack());
	CMIGui gui = new CMIGui(player);
	gui.setTitle(item.getRealName());
	// Slot 4 is the middle of the first row.
	CMIGuiButton button = new CMIGuiButton(item.getItemStack().clone()).setSlot(4);
	if (w == null)
	    button.addLore(plugin.getIM("setworth", "notSet"));
	else {
	    button.addLore(plugin.getIM("setworth", "sellPrice", "[amount]", plugin.getEconomyManager().format(w.getSellPrice())));
	    button.addLore(plugin.getIM("setworth", "buyPrice", "[amount]", plugin.getEconomyManager().format(w.getBuyPrice())));
	}
	gui.addButton(button);
	gui.open();
    }

    /**
     * Sells what has worth in the closed sell GUI and gives the rest back to the player; what
     * doesn't fit in his inventory stays in the sell GUI, which opens again a tick later.
     */
    public void sellFromGui(Player player, Inventory inv) {
	double total = 0D;
	int amount = 0;
	HashMap<WorthItem, Integer> sold = new HashMap<>();
	List<ItemStack> left = new ArrayList<>();
	for (int i = 0; i < inv.getSize(); i++) {
	    ItemStack one = inv.getItem(i);
	    if (one == null || CMIMaterial.get(one).isAir())
		continue;
	    // Each slot is emptied first, so no stack stays in the window to be sold or given back
	    // twice.
	    inv.setItem(i, null);
	    WorthItem w = getWorth(one);
	    if (w == null || w.getSellPrice() <= 0) {
		// addItem returns what did not fit, and only that part waits for the reopened window.
		left.addAll(player.getInventory().addItem(one).values());
		continue;
	    }
	    // Price times stack size: 64 items at 0.5 add 32, and the same entry from several slots
	    // adds up in sold.
	    total += w.getSellPrice() * one.getAmount();
	    amount += one.getAmount();
	    Integer o = sold.get(w);
	    sold.put(w, (o == null ? 0 : o) + one.getAmount());
	}
	if (!left.isEmpty()) {
	    CMIGui gui = new CMIGui(player);
	    gui.setCmiInventoryType(GUIManager.CmiInventoryType.SellHand);
	    gui.setInvSize(GUIManager.GUIRows.r4);
	    gui.setAllowShift(true);
	    gui.setAllowPickUpAll(true);
	    gui.setTitle(plugin.getIM("sell", "close"));
	    // The leftover stacks go in after open, into the inventory of the new window.
	    Bukkit.getScheduler().runTask(plugin, () -> {
		gui.open();
		for (ItemStack one : left)
		    gui.getInventory().addItem(one);
	    });
	}
	// When nothing was sold there is no deposit, message or log line.
	if (total <= 0)
	    return;
	CMIUser user = plugin.getPlayerManager().getUser(player);
	user.deposit(total);
	plugin.info("sell", player, "total", "[total]", plugin.getEconomyManager().format(total), "[amount]", amount, "[balance]", user.getFormatedBalance());
	if (plugin.getConfigManager().isSellLog())
	    sellLog(player, sold);
    }

    /**
     * Adds a line to logs/sell.log: when, who, and each material with its amount and price.
     */
    public void sellLog(Player player, HashMap<WorthItem, Integer> sold) {
	File folder = new File(plugin.getDataFolder(), "logs");
	folder.mkdirs();
	StringBuilder line = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(" ").append(player.getName());
	// Each entry reads like STONEx64=32.0: the material, the amount sold and its total price.
	for (Map.Entry<WorthItem, Integer> one : sold.entrySet())
	    line.append(" ").append(one.getKey().getItem().getType().name()).append("x").append(one.getValue()).append("=")
		.append(one.getKey().getSellPrice() * one.getValue());
	// Opened in append mode, so each sale adds a line at the end of the file.
	try (FileWriter w = new FileWriter(new File(folder, "sell.log"), true)) {
	    w.write(line + System.lineSeparator());
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
}
