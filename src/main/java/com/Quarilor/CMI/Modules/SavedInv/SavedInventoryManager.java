/*
 * Keeps every owner's SavedInventories in memory; they are loaded from the database at start and
 * written back whole after each change. saveInv copies a player's 41 slots into a new or replacing
 * CMIInventory, trims copies beyond MaxSaved and saves. InvList and openInventory show the copies
 * in GUIs, and updateCMIInventoryItems with saveAllInventories carry GUI edits back. toText and
 * fromText turn one owner's copies into YAML and back, with items written as text by itemToText.
 */
package com.Quarilor.CMI.Modules.SavedInv;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.utils.DateFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import net.minecraft.server.v1_15_R1.MojangsonParser;

/**
 * Saved copies of players' inventories (on death, or by command), kept by owner in the database's
 * inventories table, each owner's as one YAML text.
 */
public class SavedInventoryManager {

    private final CMI plugin;
    /**
     * Maps an owner's UUID to their copies; filled by load and by getSavedInventories.
     */
    private final HashMap<UUID, SavedInventories> map = new HashMap<UUID, SavedInventories>();
    private boolean saveOnDeath = true;
    private boolean saveOnDeathRequiresPermission = false;
    private int maxSaved = 10;

    public SavedInventoryManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * Each setting falls back to the given default when its key is missing, and its comment is
     * added with it.
     */
    public void loadConfig() {
	ConfigReader cfg = plugin.getConfigManager().getConfig();
	cfg.addComment("Inventories.SaveOnDeath", "Saves a copy of the player's inventory when he dies");
	saveOnDeath = cfg.get("Inventories.SaveOnDeath", true);
	cfg.addComment("Inventories.RequirePermission", "Only players with cmi.saveinv get their inventory saved on death");
	saveOnDeathRequiresPermission = cfg.get("Inventories.RequirePermission", false);
	cfg.addComment("Inventories.MaxSaved", "Saved inventories kept per player; the oldest goes when a new one is saved");
	maxSaved = cfg.get("Inventories.MaxSaved", 10);
    }

    /**
     * Reads every owner's saved inventories from the database.
     */
    public void load() {
	// Clearing first drops owners that are no longer in the database.
	map.clear();
	for (Map.Entry<UUID, String> one : plugin.getDbManager().getDB().loadInventories().entrySet())
	    map.put(one.getKey(), fromText(one.getKey(), one.getValue()));
	plugin.loadMessage(map.size(), "saved inventory owners", 0);
    }

    public boolean isSaveOnDeath() {
	return saveOnDeath;
    }

    public boolean isSaveOnDeathRequiresPermission() {
	return saveOnDeathRequiresPermission;
    }

    public HashMap<UUID, SavedInventories> getMap() {
	return map;
    }

    public SavedInventories getSavedInventories(UUID uuid) {
	// Creates and keeps an empty set for an owner seen for the first time, so callers never get
	// null.
	return map.computeIfAbsent(uuid, SavedInventories::new);
    }

    public CMIInventory saveInv(Player player, Entity damager, DamageCause reason) {
	return saveInv(player, damager, reason, null);
    }

    /**
     * Saves a copy of the player's inventory under the id (a new one when null, replacing what
     * the id held otherwise) and writes the owner's inventories; null when the inventory is empty.
     */
    public CMIInventory saveInv(Player player, Entity damager, DamageCause reason, Integer id) {
	SavedInventories saved = getSavedInventories(player.getUniqueId());
	CMIInventory inv;
	// toText locks the same object, so it never reads the set while a copy is being added or
	// trimmed.
	synchronized (saved) {
	    inv = new CMIInventory(player.getUniqueId(), id == null ? saved.getNextId() : id);
	    for (int i = 0; i < CMIInventory.SIZE; i++) {
		// Player inventory slots 0-35, 36-39 and 40 line up with CMIInventory's layout. Each stack
		// is cloned, so later changes to the player's items don't reach the copy.
		ItemStack item = player.getInventory().getItem(i);
		inv.getItems()[i] = item == null || item.getType() == Material.AIR ? null : item.clone();
	    }
	    // An empty inventory is neither kept nor written.
	    if (inv.isEmpty())
		return null;
	    inv.setTime(System.currentTimeMillis());
	    inv.setLocation(player.getLocation().clone());
	    inv.setReason(reason == null ? null : reason.name());
	    inv.setKiller(damager == null ? null : damager.getName());
	    saved.getInventories().put(inv.getId(), inv);
	    // Only a new id trims the set: with MaxSaved 10 and ids 1-10 kept, saving id 11 drops id
	    // 1. Replacing an existing id keeps the count unchanged.
	    while (id == null && saved.getInventories().size() > maxSaved)
		saved.getInventories().pollFirstEntry();
	}
	// Runs outside the lock; toText takes the lock again itself.
	save(saved);
	return inv;
    }

    /**
     * Writes the owner's saved inventories on the next tick, after edits made by the click being
     * handled now are in.
     */
    public void saveAllInventories(UUID uuid) {
	SavedInventories saved = map.get(uuid);
	// The set is captured now, so it is written even if the map entry is replaced before the task
	// runs.
	if (saved != null)
	    Bukkit.getScheduler().runTask(plugin, () -> save(saved));
    }

    private void save(SavedInventories saved) {
	CMIUser owner = saved.getOwner();
	// With no known user nothing is written, and the copies stay in memory only.
	if (owner == null)
	    return;
	plugin.getDbManager().addForSave(owner, toText(saved));
	// Queues the owner's YAML text with the database manager, then calls saveBatchAsync to write
	// the queue.
	plugin.getDbManager().saveBatchAsync(true);
    }

    /**
     * Copies the open GUI's slots into the saved inventory on the next tick, once the click or
     * drag being handled has moved the items.
     */
    public void updateCMIInventoryItems(Inventory inv, CMIInventory cmiInv) {
	Bukkit.getScheduler().runTask(plugin, () -> {
	    // Bounded by both sizes, so a smaller inventory copies only its own slots and leaves the
	    // rest as they were.
	    for (int i = 0; i < CMIInventory.SIZE && i < inv.getSize(); i++) {
		ItemStack item = inv.getItem(i);
		// Air becomes null, as in saveInv, and stacks are cloned so the copy does not share them
		// with the GUI.
		cmiInv.getItems()[i] = item == null || item.getType() == Material.AIR ? null : item.clone();
	    }
	});
    }

    /**
     * Opens for the sender a GUI of the player's saved inventories, newest first; a click on one
     * opens it for editing.
     */
    public void InvList(CommandSender sender, Player player) {
	// The console and other non-player senders get neither a GUI nor a message.
	if (!(sender instanceof Player))
	    return;
	Player viewer = (Player) sender;
	SavedInventories saved = map.get(player.getUniqueId());
	if (saved == null || saved.getInventories().isEmpty()) {
	    plugin.sendMessage(sender, LC.info_InventorySave_noSaved);
	    return;
	}
	CMIGui gui = new CMIGui(viewer);
	gui.setTitle(plugin.getMsg(LC.info_InventorySave_listTitle, "[playerName]", player.getName()));
	int slot = 0;
	// Newest first, because ids rise with each save; buttons take slots 0, 1, 2 and on in that
	// order.
	for (CMIInventory one : saved.getInventories().descendingMap().values()) {
	    CMIGuiButton button = new CMIGuiButton(slot++, CMIMaterial.CHEST.newItemStack());
	    button.setName(plugin.getMsg(LC.info_InventorySave_entry, "[id]", one.getId(), "[time]", DateFormat.MiliToDate(one.getTime())));
	    if (one.getReason() != null)
		button.addLore(plugin.getMsg(LC.info_InventorySave_reason, "[reason]", one.getReason()));
	    if (one.getKiller() != null)
		button.addLore(plugin.getMsg(LC.info_InventorySave_killer, "[killer]", one.getKiller()));
	    if (one.getLocation() != null)
		button.addLore(plugin.getMsg(LC.info_InventorySave_location, one.getLocation()));
	    // Each button holds its own CMIInventory, so a click opens the copy that button shows.
	    button.setAction(p -> openInventory(p, one));
	    gui.addButton(button);
	}
	gui.autoResize();
	gui.open();
    }

    /**
     * Opens the saved inventory as an editable GUI: what the viewer takes out or puts in is saved
     * with it.
     */
    public void openInventory(Player viewer, CMIInventory inv) {
	CMIGui gui = new CMIGui(viewer);
	CMIUser owner = plugin.getPlayerManager().getUser(inv.getUuid());
	// The owner's UUID is shown when the plugin knows no user for it.
	gui.setTitle(plugin.getMsg(LC.info_InventorySave_title, "[playerName]", owner == null ? inv.getUuid().toString() : owner.getName(), "[id]", inv.getId()));
	// Five rows make 45 slots, enough for all 41.
	gui.setInvSize(GUIManager.GUIRows.r5);
	// Each stack keeps its slot number, so armour shows in 36-39 and the off hand in 40; empty
	// slots get no button.
	for (int i = 0; i < CMIInventory.SIZE; i++)
	    if (inv.getItems()[i] != null)
		gui.addButton(new CMIGuiButton(i, inv.getItems()[i]));
	gui.setType(GUIManager.CmiInventoryType.EditableInv);
	gui.setWhatShows(inv);
	gui.open();
    }

    /**
     * A progress line on the player's action bar while saveall runs; returns the next turn of the
     * spinner.
     */
    public int showTimer(Player player, int l, int saved, int total, int skipped, int checked) {
	// Cycles through | / - \ so that l = 5 gives "/".
	String simbol = String.valueOf("|/-\\".charAt(l % 4));
	plugin.getActionBarManager().send(player, plugin.getIM("saveall", "saving", "[simbol]", simbol, "[checked]", checked, "[total]", total, "[saved]",
	    saved, "[skipped]", skipped), 0);
	// The caller passes the returned value back in for the next frame.
	return l + 1;
    }

    private String toText(SavedInventories saved) {
	YamlConfiguration cfg = new YamlConfiguration();
	synchronized (saved) {
	    for (CMIInventory one : saved.getInventories().values()) {
		String path = String.valueOf(one.getId());
		cfg.set(path + ".time", one.getTime());
		cfg.set(path + ".reason", one.getReason());
		cfg.set(path + ".killer", one.getKiller());
		if (one.getLocation() != null)
		    cfg.set(path + ".location", plugin.getPlayerManager().convertLocToString(one.getLocation()));
		for (int i = 0; i < CMIInventory.SIZE; i++)
		    if (one.getItems()[i] != null)
			cfg.set(path + ".items." + i, itemToText(one.getItems()[i]));
	    }
	}
	// An owner with no copies left gets no YAML text.
	return saved.getInventories().isEmpty() ? "" : cfg.saveToString();
    }

    private SavedInventories fromText(UUID uuid, String text) {
	SavedInventories saved = new SavedInventories(uuid);
	YamlConfiguration cfg = new YamlConfiguration();
	try {
	    cfg.loadFromString(text);
	} catch (Exception e) {
	    // Unreadable YAML gives the owner an empty set, so load still keeps an entry for them.
	    plugin.consoleMessage("&cCan't read the saved inventories of " + uuid);
	    return saved;
	}
	for (String key : cfg.getKeys(false)) {
	    // Section names are the ids, and the location text goes through the player manager's
	    // converter.
	    CMIInventory inv = new CMIInventory(uuid, Integer.parseInt(key));
	    inv.setTime(cfg.getLong(key + ".time"));
	    inv.setReason(cfg.getString(key + ".reason"));
	    inv.setKiller(cfg.getString(key + ".killer"));
	    inv.setLocation(plugin.getPlayerManager().convertStringToLocation(cfg.getString(key + ".location")));
	    // Each key under items is a slot index; a stack that can't be rebuilt leaves its slot
	    // null.
	    ConfigurationSection items = cfg.getConfigurationSection(key + ".items");
	    if (items != null)
		for (String slot : items.getKeys(false))
		    inv.getItems()[Integer.parseInt(slot)] = itemFromText(items.getString(slot));
	    saved.getInventories().put(inv.getId(), inv);
	}
	return saved;
    }

    /**
     * "MATERIAL amount" and the item's NBT tag as SNBT when it has one.
     */
    private static String itemToText(ItemStack item) {
	net.minecraft.server.v1_15_R1.ItemStack nms = CraftItemStack.asNMSCopy(item);
	// The NBT copy is made only to read the tag; for example, 16 stone with no tag gives "STONE
	// 16".
	return item.getType().name() + " " + item.getAmount() + (nms.hasTag() ? " " + nms.getTag().toString() : "");
    }

    private static ItemStack itemFromText(String text) {
	// The limit of 3 keeps the SNBT, which may contain spaces, in one piece.
	String[] parts = text.split(" ", 3);
	Material mat = Material.getMaterial(parts[0]);
	// An unknown material name gives null, which leaves the slot empty.
	if (mat == null)
	    return null;
	ItemStack item = new ItemStack(mat, Integer.parseInt(parts[1]));
	if (parts.length < 3)
	    return item;
	try {
	    net.minecraft.server.v1_15_R1.ItemStack nms = CraftItemStack.asNMSCopy(item);
	    nms.setTag(MojangsonParser.parse(parts[2]));
	    return CraftItemStack.asBukkitCopy(nms);
	} catch (Exception e) {
	    // If the tag can't be parsed, the item comes back with only its material and amount.
	    return item;
	}
    }
}
