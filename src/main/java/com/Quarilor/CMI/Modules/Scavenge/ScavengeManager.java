/*
 * Runs the scavenger menu as an event listener. openExtractor shows a 27-slot menu and remembers
 * it per player; onClick lets only the input slot take items and calls extract on the confirm
 * slot; onClose hands a leftover item back. extract turns the input item into the ingredients of
 * its first recipe and its enchantments into books. Along the way it rolls the configured percent
 * chances for breaking, for each ingredient unit and for each enchantment; these chances come from
 * setChances and are shared by all players.
 */
package com.Quarilor.CMI.Modules.Scavenge;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.Language;
import com.Quarilor.CMI.commands.list.scavenge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The scavenger: a player puts an item in its middle slot and confirms; the item is taken apart
 * into the ingredients of its recipe (each back with a chance) and its enchantments as enchanted
 * books (each failing with a chance); a damaged item may break instead.
 */
public class ScavengeManager implements Listener {

    /**
     * The middle slot of the three rows; confirm sits directly below it.
     */
    public static final int inputSlot = 13;
    public static final int confirmSlot = 22;

    private final CMI plugin;
    /**
     * The menu each player has open; clicks and closes are handled only for that exact inventory.
     */
    private final HashMap<UUID, Inventory> open = new HashMap<UUID, Inventory>();
    private final Random random = new Random();
    private double itemBreakChance = 0D;
    private double durabilityBreakChance = 0D;
    /**
     * All chances are percents from 0 to 100; by default every ingredient comes back and nothing
     * breaks or fails.
     */
    private double ingredientReturnChance = 100D;
    private double enchantFailChance = 0D;

    public ScavengeManager(CMI plugin) {
	this.plugin = plugin;
    }

    public void setChances(double itemBreak, double durabilityBreak, double ingredientReturn, double enchantFail) {
	itemBreakChance = itemBreak;
	durabilityBreakChance = durabilityBreak;
	ingredientReturnChance = ingredientReturn;
	enchantFailChance = enchantFail;
    }

    private String msg(String key, Object... vars) {
	return plugin.getIM(scavenge.class.getSimpleName(), key, vars);
    }

    public void openExtractor(Player player) {
	Inventory inv = Bukkit.createInventory(null, 27, Language.translate(msg("title")));
	ItemStack filler = named(new ItemStack(Material.GRAY_STAINED_GLASS_PANE), msg("insertItem"));
	// Every slot but the input gets a filler, and the confirm slot is overwritten afterwards.
	for (int i = 0; i < 27; i++)
	    if (i != inputSlot)
		inv.setItem(i, filler);
	// The price is always shown as 0.
	inv.setItem(confirmSlot, named(new ItemStack(Material.GREEN_WOOL), msg("confirm", "[price]", 0)));
	player.openInventory(inv);
	// Stored after the inventory opens, so closing a scavenger that was open before still finds
	// its own entry and returns its item.
	open.put(player.getUniqueId(), inv);
    }

    private static ItemStack named(ItemStack item, String name) {
	ItemMeta meta = item.getItemMeta();
	meta.setDisplayName(Language.translate(name));
	item.setItemMeta(meta);
	return item;
    }

    /**
     * The chance (percent) that the item breaks: the base chance plus the damage share.
     */
    public double getBreakChance(ItemStack item) {
	double chance = itemBreakChance;
	short max = item.getType().getMaxDurability();
	if (max > 0)
	    chance += item.getDurability() * 100D / max * durabilityBreakChance / 100D;
	return Math.min(100D, chance);
    }

    /**
     * What the recipe of the item takes, for the amount held (rounded down by the recipe's
     * result amount).
     */
    private LinkedHashMap<Material, Integer> ingredients(ItemStack item) {
	LinkedHashMap<Material, Integer> list = new LinkedHashMap<Material, Integer>();
	// Looks up by material only, so the item's meta does not matter, and only the first recipe is
	// used.
	List<Recipe> recipes = Bukkit.getRecipesFor(new ItemStack(item.getType()));
	if (recipes.isEmpty())
	    return list;
	Recipe recipe = recipes.get(0);
	List<ItemStack> parts = new ArrayList<ItemStack>();
	if (recipe instanceof ShapedRecipe) {
	    Map<Character, ItemStack> map = ((ShapedRecipe) recipe).getIngredientMap();
	    // Each grid cell with an ingredient adds one entry, so a symbol used in three cells counts
	    // three times.
	    for (String row : ((ShapedRecipe) recipe).getShape())
		for (char c : row.toCharArray())
		    if (map.get(c) != null)
			parts.add(map.get(c));
	} else if (recipe instanceof ShapelessRecipe)
	    parts.addAll(((ShapelessRecipe) recipe).getIngredientList());
	// How many whole crafts the stack makes; for example, 8 items of a recipe giving 4 make 2,
	// while 3 items make 0.
	int times = item.getAmount() / Math.max(1, recipe.getResult().getAmount());
	for (ItemStack one : parts)
	    if (one != null && one.getType() != Material.AIR)
		list.merge(one.getType(), one.getAmount() * times, Integer::sum);
	// Drops ingredients that come to nothing, so a stack smaller than one craft yields no
	// ingredients.
	list.values().removeIf(v -> v < 1);
	return list;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onClick(InventoryClickEvent event) {
	if (!(event.getWhoClicked() instanceof Player))
	    return;
	Player player = (Player) event.getWhoClicked();
	Inventory inv = open.get(player.getUniqueId());
	// Only clicks in this player's own scavenger view are handled.
	if (inv == null || event.getView().getTopInventory() != inv)
	    return;
	// Raw slots past the menu size belong to the player's own inventory.
	if (event.getRawSlot() >= inv.getSize()) {
	    // Items come in by the cursor only.
	    if (event.getClick().isShiftClick())
		event.setCancelled(true);
	    return;
	}
	// The input slot behaves like a normal slot.
	if (event.getRawSlot() == inputSlot)
	    return;
	// Every other menu slot is locked.
	event.setCancelled(true);
	if (event.getRawSlot() == confirmSlot)
	    extract(player, inv);
    }

    private void extract(Player player, Inventory inv) {
	ItemStack item = inv.getItem(inputSlot);
	if (item == null || item.getType() == Material.AIR) {
	    plugin.sendMessage(player, msg("insertItem"));
	    return;
	}
	LinkedHashMap<Material, Integer> parts = ingredients(item);
	Map<Enchantment, Integer> enchants = item.getEnchantments();
	// Items with neither a recipe nor enchantments stay in the slot.
	if (parts.isEmpty() && enchants.isEmpty()) {
	    plugin.sendMessage(player, msg("cantScavenge"));
	    return;
	}
	// The item is removed before the break roll, so a broken item is gone.
	inv.setItem(inputSlot, null);
	double breakChance = getBreakChance(item);
	// For example, a chance of 25 breaks the item when the roll in [0, 100) falls below 25.
	if (breakChance > 0 && random.nextDouble() * 100D < breakChance) {
	    plugin.sendMessage(player, msg("itemBroke", "[chance]", breakChance));
	    return;
	}
	List<ItemStack> give = new ArrayList<ItemStack>();
	StringBuilder got = new StringBuilder();
	for (Map.Entry<Material, Integer> one : parts.entrySet()) {
	    int amount = 0;
	    // Each unit is rolled on its own, so at 50% eight units give about four.
	    for (int i = 0; i < one.getValue(); i++)
		if (random.nextDouble() * 100D < ingredientReturnChance)
		    amount++;
	    if (amount == 0)
		continue;
	    give.add(new ItemStack(one.getKey(), amount));
	    got.append(got.length() == 0 ? "" : ", ").append(msg("gotIngredientsFormat", "[material]", one.getKey().name().toLowerCase(), "[amount]", amount));
	}
	for (Map.Entry<Enchantment, Integer> one : enchants.entrySet()) {
	    // A failed enchantment is lost and reported; the others still become books.
	    if (enchantFailChance > 0 && random.nextDouble() * 100D < enchantFailChance) {
		plugin.sendMessage(player, msg("enchantFailed", "[enchant]", one.getKey().getKey().getKey(), "[level]", one.getValue(), "[chance]", enchantFailChance));
		continue;
	    }
	    ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
	    EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
	    // The level restriction is ignored, so levels above the normal maximum are kept.
	    meta.addStoredEnchant(one.getKey(), one.getValue(), true);
	    book.setItemMeta(meta);
	    give.add(book);
	    got.append(got.length() == 0 ? "" : ", ").append(msg("gotIngredientsFormat", "[material]", one.getKey().getKey().getKey(), "[amount]", one.getValue()));
	}
	// Whatever does not fit in the inventory is passed to addOrDrop with the ender chest.
	HashMap<Integer, ItemStack> left = player.getInventory().addItem(give.toArray(new ItemStack[0]));
	if (!left.isEmpty())
	    plugin.getUtilManager().addOrDrop(player, player.getEnderChest(), left.values().toArray(new ItemStack[0]));
	player.updateInventory();
	plugin.sendMessage(player, msg("gotIngredients", "[itemList]", got.toString()));
    }

    /**
     * An item left in the scavenger goes back to its owner.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
	Inventory inv = open.get(event.getPlayer().getUniqueId());
	if (inv == null || inv != event.getInventory())
	    return;
	// Removed first so the entry does not outlive the menu.
	open.remove(event.getPlayer().getUniqueId());
	ItemStack item = inv.getItem(inputSlot);
	if (item != null && item.getType() != Material.AIR) {
	    // The slot is emptied before the item is handed back, so it cannot be returned twice.
	    inv.setItem(inputSlot, null);
	    plugin.getUtilManager().addOrDrop(event.getPlayer(), event.getPlayer().getInventory(), item);
	}
    }
}
