/*
 * Keeps saved items in memory, keyed by lowercased name, and mirrors them to SavedItems.yml: load
 * rebuilds the map from the file and save rewrites the whole Items section from the map. Lookups
 * ignore case, while each item keeps its original name for the file. Adding only changes memory
 * until save runs, whereas removing saves at once when something was removed.
 */
package com.Quarilor.CMI.Modules.SavedItems;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Items kept by name in SavedItems.yml in the plug-in's folder.
 */
public class SavedItemManager {

    private static final String fileName = "SavedItems.yml";

    private final CMI plugin;
    /**
     * Keys are lowercased names; insertion order is the order in which save writes the items back.
     */
    private final LinkedHashMap<String, SavedItem> items = new LinkedHashMap<String, SavedItem>();

    public SavedItemManager(CMI plugin) {
	this.plugin = plugin;
    }

    private ConfigReader newReader() throws Exception {
	ConfigReader c = new ConfigReader(fileName);
	c.header(Arrays.asList("Items saved with /cmi saveditems save [name]: MATERIAL:amount[:NBT]."));
	return c;
    }

    public void load() {
	// Cleared first so entries gone from the file do not survive a reload; on a read error the map
	// stays empty.
	items.clear();
	try {
	    ConfigReader c = newReader();
	    if (c.getC().isConfigurationSection("Items"))
		for (String key : c.getC().getConfigurationSection("Items").getKeys(false)) {
		    ItemStack item = plugin.getItemManager().itemFromText(c.getC().getString("Items." + key));
		    // Entries whose text gives no item are skipped; two keys that differ only in case end
		    // up as one entry, and the later one is kept.
		    if (item != null)
			items.put(key.toLowerCase(), new SavedItem(key, item));
		}
	} catch (Exception e) {
	    plugin.consoleMessage("&cCan't read " + fileName + ": " + e);
	}
    }

    public void save() {
	try {
	    ConfigReader c = newReader();
	    // The section is dropped before writing, so removed items vanish from the file.
	    c.getC().set("Items", null);
	    for (SavedItem one : items.values())
		c.set("Items." + one.getName(), plugin.getItemManager().itemToText(one.getItem()));
	    // With no items, an empty section keeps the Items key in the file.
	    if (items.isEmpty())
		c.getC().createSection("Items");
	    c.save();
	} catch (Exception e) {
	    plugin.consoleMessage("&cCan't save " + fileName + ": " + e);
	}
    }

    public LinkedHashMap<String, SavedItem> getSavedItemMap() {
	return items;
    }

    public SavedItem getSavedItem(String name) {
	return name == null ? null : items.get(name.toLowerCase());
    }

    public void addSavedItem(SavedItem item) {
	// Replaces any item saved under the same name in any case; the change is not written to the
	// file until save runs.
	items.put(item.getName().toLowerCase(), item);
    }

    public void removeSavedItem(String name) {
	// The name must not be null; the file is rewritten only when an entry was actually removed.
	if (items.remove(name.toLowerCase()) != null)
	    save();
    }

    /**
     * A copy of the item, its name and lore with placeholders filled for the player.
     */
    public ItemStack getUpatedItemClone(Player player, SavedItem item) {
	// Works on a copy so the stored item keeps its placeholders; with no player or no meta, the
	// plain copy is returned.
	ItemStack it = item.getItem().clone();
	ItemMeta meta = it.getItemMeta();
	if (player == null || meta == null)
	    return it;
	// The player is both sender and target, so placeholders resolve to him.
	Snd snd = new Snd().setSender(player).setTarget(player);
	if (meta.hasDisplayName())
	    meta.setDisplayName(plugin.getLM().updateSnd(snd, meta.getDisplayName()));
	if (meta.hasLore()) {
	    List<String> lore = new ArrayList<String>();
	    for (String one : meta.getLore())
		lore.add(plugin.getLM().updateSnd(snd, one));
	    meta.setLore(lore);
	}
	it.setItemMeta(meta);
	return it;
    }
}
