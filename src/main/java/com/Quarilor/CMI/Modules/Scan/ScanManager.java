/*
 * Runs scans as a repeating task. Each tick takes the next chunks from the scan's chunk list and
 * checks every container block, the shulker boxes in them and every inventory entity for matching
 * items, recording the places that hold enough. With auto speed on, the speed follows TPS.
 * Progress goes to the action bar every five seconds, and the task stops itself when the list ends
 * or the scan is no longer running. The class also marks result places a player has checked.
 */
package com.Quarilor.CMI.Modules.Scan;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.itemInfo;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.Region.CMIRegion;
import com.Quarilor.CMI.Modules.Region.WorldInfo;
import com.Quarilor.CMI.utils.Util.CMIChatColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;


/**
 * Block scans; keeps which place of a scan's result list each player has checked last.
 */
public class ScanManager {

    /**
     * Last checked place id per player.
     */
    private final Map<UUID, Integer> checkedPlaces = new HashMap<>();

    public void setCheckedPlace(Player player, int place) {
	checkedPlaces.put(player.getUniqueId(), place);
	// ScanInfo resolves to the map field below, so this gets the player's last scan; every
	// location with this id is then marked checked.
	ScanInfo si = ScanInfo.get(player.getUniqueId());
	if (si != null)
	    for (List<ScanResultLocations> one : si.getLocations().values())
		for (ScanResultLocations loc : one)
		    if (loc.getId() == place)
			loc.setChecked(true);
    }

    /**
     * Milliseconds between progress messages.
     */
    private static final long SHOW_INTERVAL = 5000L;

    /**
     * Each player's last scan, by his UUID.
     */
    public final HashMap<UUID, ScanInfo> ScanInfo = new HashMap<UUID, ScanInfo>();

    /**
     * Whether the block holds an inventory.
     */
    public boolean isValidContainer(Block block) {
	return block != null && block.getState() instanceof InventoryHolder;
    }

    /**
     * Runs the scan as a task until it is stopped or through its chunks.
     */
    public void start(ScanInfo si) {
	if (si.getScheduleId() != -1)
	    Bukkit.getScheduler().cancelTask(si.getScheduleId());
	// Any earlier task of this scan is cancelled first so two tasks never tick the same scan; the
	// new task starts after one tick and repeats every tick.
	si.setScheduleId(Bukkit.getScheduler().runTaskTimer(CMI.getInstance(), () -> tick(si), 1L, 1L).getTaskId());
    }

    private void stop(ScanInfo si) {
	Bukkit.getScheduler().cancelTask(si.getScheduleId());
	si.setScheduleId(-1);
    }

    private void tick(ScanInfo si) {
	CMI plugin = CMI.getInstance();
	WorldInfo ri = si.getRI();
	// Stops the task when the scan was switched off or has no world info.
	if (!si.isRunning() || ri == null) {
	    stop(si);
	    return;
	}
	// With auto speed the scan slows down while the server lags and speeds up again after.
	double tps = plugin.getLagMeter().getTPS();
	if (si.isAutoSpeed())
	    si.setSpeed(tps < 18 ? Math.max(1, si.getSpeed() - 1) : Math.min(100, si.getSpeed() + 1));
	// lastChecked is the index of the next chunk in the list; the loop ends early when it reaches
	// the list's end.
	for (int i = 0; i < si.getSpeed() && ri.getLastChecked() < ri.getTotalChunks(); i++) {
	    CMIRegion one = ri.getChunks().get((int) ri.getLastChecked());
	    ri.setLastChecked(ri.getLastChecked() + 1);
	    scanChunk(si, ri.getWorld().getChunkAt(one.getX(), one.getZ()));
	}
	// Past the last chunk the scan finishes, the task stops and the player is told.
	if (ri.getLastChecked() >= ri.getTotalChunks()) {
	    si.setRunning(false);
	    stop(si);
	    plugin.sendMessage(si.getPlayer(), plugin.getIM("scan", "stoped"));
	    return;
	}
	if (si.isMessages() && si.getShowInfo() + SHOW_INTERVAL < System.currentTimeMillis()) {
	    si.setShowInfo(System.currentTimeMillis());
	    long left = ri.getTotalChunks() - ri.getLastChecked();
	    // Average milliseconds per chunk so far; for example, 2000 ms for 100 chunks gives 20, and
	    // 500 chunks left give an estimate of 10000 ms. The max(1, …) keeps the division valid.
	    long perChunk = (System.currentTimeMillis() - si.getStartTime()) / Math.max(1, ri.getLastChecked());
	    plugin.getActionBar().send(si.getPlayer(), plugin.getIM("scan", "infoShow", "[tps]", String.format("%.1f", tps), "[left]", left, "[time]",
		plugin.getTimeManager().to24hourShort(left * perChunk), "[speed]", si.getSpeed(), "[found]", si.getFound()));
	}
    }

    private void scanChunk(ScanInfo si, Chunk chunk) {
	for (BlockState state : chunk.getTileEntities()) {
	    if (!(state instanceof InventoryHolder))
		continue;
	    Inventory inv = ((InventoryHolder) state).getInventory();
	    String type = state.getType().name();
	    // The container's own items are counted first, with purge. The loop below reads the
	    // contents again afterwards, so shulker boxes taken by purge are not looked into.
	    record(si, count(si, inv, si.isPurge()), state.getLocation(), ScanPlace.BLOCK, type, null);
	    int inBoxes = 0;
	    for (ItemStack one : inv.getContents()) {
		// Items in shulker boxes are counted without purge and recorded as one separate place at
		// the same location.
		Inventory box = one != null && CMIMaterial.isShulkerBox(one.getType()) ? CMI.getInstance().getNMS().getShulkerInv(one) : null;
		if (box != null)
		    inBoxes += count(si, box, false);
	    }
	    record(si, inBoxes, state.getLocation(), ScanPlace.SHULKER_BOX, type, null);
	}
	for (Entity one : chunk.getEntities()) {
	    // Players are skipped; other entities with an inventory, such as minecarts, are counted.
	    if (one instanceof Player || !(one instanceof InventoryHolder))
		continue;
	    ScanPlace place = one.getType() == EntityType.MINECART_CHEST ? ScanPlace.MINECART_CHEST
		: one.getType() == EntityType.MINECART_HOPPER ? ScanPlace.MINECART_HOPPER : ScanPlace.ENTITY;
	    record(si, count(si, ((InventoryHolder) one).getInventory(), si.isPurge()), one.getLocation(), place, one.getType().name(), one.getUniqueId());
	}
    }

    private static void record(ScanInfo si, int count, Location loc, ScanPlace place, String type, UUID uuid) {
	// Only places holding something are recorded. With amount -1 any positive count passes, while
	// with amount 10 a chest holding 9 is left out. The id is found + 1, so ids run 1, 2, 3 in the
	// order places are recorded.
	if (count > 0 && count >= si.getAmount())
	    si.addLocation(count, new ScanResultLocations(si.getFound() + 1, loc, place, type, uuid));
    }

    /**
     * The amount of matching items in the inventory; with purge they are taken out of it.
     */
    private static int count(ScanInfo si, Inventory inv, boolean purge) {
	int count = 0;
	ItemStack[] contents = inv.getContents();
	for (int i = 0; i < contents.length; i++) {
	    // Null and air slots are skipped.
	    if (contents[i] == null || contents[i].getType() == Material.AIR || !matches(si, contents[i]))
		continue;
	    count += contents[i].getAmount();
	    // Purge clears the whole matching slot by its index.
	    if (purge)
		inv.setItem(i, null);
	}
	return count;
    }

    /**
     * Strips colour codes and lowercases the text for substring matching.
     */
    private static String plain(String text) {
	return CMIChatColor.stripColor(text).toLowerCase();
    }

    /**
     * Whether the item meets every criterion the scan has.
     */
    private static boolean matches(ScanInfo si, ItemStack item) {
	// An empty item list accepts every item; otherwise at least one entry must be similar.
	if (!si.getItemInfo().isEmpty()) {
	    boolean any = false;
	    for (itemInfo one : si.getItemInfo())
		any = any || one.isSimilar(item);
	    if (!any)
		return false;
	}
	ItemMeta meta = item.getItemMeta();
	// The search name is lowercased but not stripped of colours, while the item name is both.
	if (si.getName() != null && (meta == null || !meta.hasDisplayName() || !plain(meta.getDisplayName()).contains(si.getName().toLowerCase())))
	    return false;
	if (si.getLore() != null) {
	    // Missing lore counts as an empty list, which fails the check.
	    List<String> lore = meta == null || !meta.hasLore() ? new ArrayList<String>() : meta.getLore();
	    if (lore.stream().noneMatch(one -> plain(one).contains(si.getLore().toLowerCase())))
		return false;
	}
	// A single enchantment must meet both parts: the given type (or any type when null) and a
	// level of at least enchantLvl. For example, wanting level 3 when Sharpness 2 is present
	// fails.
	if (si.getEnchant() != null || si.getEnchantLvl() != -1) {
	    boolean any = false;
	    for (Map.Entry<Enchantment, Integer> one : item.getEnchantments().entrySet())
		any = any || (si.getEnchant() == null || si.getEnchant().equals(one.getKey())) && one.getValue() >= si.getEnchantLvl();
	    if (!any)
		return false;
	}
	// When oversize is asked, the stack must hold more items than its maximum, for example 100 of
	// a 64-stack item.
	return !si.isOversize() || item.getAmount() > item.getMaxStackSize();
    }
}
