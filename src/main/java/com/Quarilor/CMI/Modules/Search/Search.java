/*
 * Runs one search against one user at a time and adds hits to the shared SearchInfo. check picks
 * the player, online or loaded from saved data. For game mode, flight, god mode and max health it
 * compares a state. For item searches it looks through the inventory and ender chest, counting
 * matches there and in shulker boxes inside them. With purge, matching items are cleared, and an
 * offline player's data is saved so the change persists.
 */
package com.Quarilor.CMI.Modules.Search;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.utils.Util.CMIChatColor;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;

/**
 * Looks through users' data (the online player, or what the server keeps of an offline one) for
 * what a search asks.
 */
public class Search {

    /**
     * Where something was found: the prefix it adds to the user's name in the results, the locale
     * key and the command that opens the place.
     */
    public enum SearchPlaceType {
	/**
	 * The second value is appended to the user's name in results, for example the name followed by
	 * %ender%.
	 */
	Inventory("inv", "", "cmi inv [player]"), EnderChest("ender", "%ender%", "cmi ender [player]"), ShulkerBox("invS", "%invS%", "cmi inv [player]"),
	PlayerVaults("PlayerVault", "%pv%", "pv [player] [nr]");

	private final String place;
	private final String pref;
	private final String cmd;

	SearchPlaceType(String place, String pref, String cmd) {
	    this.place = place;
	    this.pref = pref;
	    this.cmd = cmd;
	}

	public String getPlace() {
	    return place;
	}

	public String getPref() {
	    return pref;
	}

	public String getCmd() {
	    return cmd;
	}
    }

    private final CMI plugin;
    private final SearchInfo info;

    public Search(CMI plugin, SearchInfo info) {
	this.plugin = plugin;
	this.info = info;
    }

    /**
     * Looks through one user; false when the server keeps no data of him. Purged items of an
     * offline player are written back to his data.
     */
    public boolean check(CMIUser user) {
	// An offline user is loaded from the server's data; false is returned when none is found.
	Player p = user.isOnline() ? user.getPlayer() : plugin.getNMS().getPlayer(user);
	if (p == null)
	    return false;
	String name = user.getName();
	boolean state;
	switch (info.getSearchType()) {
	case GM:
	    // Compares the game mode's value with the number asked, for example survival 0 or creative
	    // 1.
	    state = p.getGameMode().getValue() == info.getNumberState();
	    break;
	case FLY:
	    state = p.getAllowFlight() == info.getBooleanState();
	    break;
	case GOD:
	    state = plugin.getNMS().getGodMode(p) == info.getBooleanState();
	    break;
	case MAXHP:
	    // A player passes when max health is at least the number.
	    state = p.getMaxHealth() >= info.getNumberState();
	    break;
	default:
	    boolean changed = look(p.getInventory(), name, SearchPlaceType.Inventory);
	    // look runs first, so the ender chest is always searched even when the inventory has
	    // already changed.
	    changed = look(p.getEnderChest(), name, SearchPlaceType.EnderChest) || changed;
	    // An online player's inventory is live, while an offline one must be written back.
	    if (changed && !user.isOnline())
		p.saveData();
	    return true;
	}
	if (state)
	    info.add(SearchPlaceType.Inventory, name, 1);
	return true;
    }

    /**
     * Counts the matching items of the inventory and of the shulker boxes in it; with purge those of
     * the inventory are taken away. True when something was taken.
     */
    private boolean look(Inventory inv, String name, SearchPlaceType place) {
	int count = 0;
	int inBoxes = 0;
	boolean changed = false;
	ItemStack[] contents = inv.getContents();
	for (int i = 0; i < contents.length; i++) {
	    ItemStack one = contents[i];
	    if (one == null || one.getType() == Material.AIR)
		continue;
	    // A matching shulker box is counted, and purged, as an item itself and is not looked into.
	    if (matches(one)) {
		count += one.getAmount();
		if (info.isPurge()) {
		    inv.setItem(i, null);
		    changed = true;
		}
		continue;
	    }
	    Inventory box = CMIMaterial.isShulkerBox(one.getType()) ? plugin.getNMS().getShulkerInv(one) : null;
	    if (box == null)
		continue;
	    // Box contents are only counted; purge never reaches them.
	    for (ItemStack in : box.getContents()) {
		if (in != null && in.getType() != Material.AIR && matches(in))
		    inBoxes += in.getAmount();
	    }
	}
	// Amount sets the minimum per place; box contents are totalled and recorded as one separate
	// place.
	if (count > 0 && count >= info.getAmount())
	    info.add(place, name + place.getPref(), count);
	if (inBoxes > 0 && inBoxes >= info.getAmount())
	    info.add(SearchPlaceType.ShulkerBox, name + SearchPlaceType.ShulkerBox.getPref(), inBoxes);
	return changed;
    }

    /**
     * Strips colours, lowercases and drops underscores and spaces, so Diamond_Sword gives
     * diamondsword. The search text is compared as stored, so it must already be in this form.
     */
    private static String plain(String text) {
	return CMIChatColor.stripColor(text).toLowerCase().replace("_", "").replace(" ", "");
    }

    private boolean matches(ItemStack item) {
	ItemMeta meta = item.getItemMeta();
	switch (info.getSearchType()) {
	case ID:
	    for (CMIItemStack one : info.getItemInfo()) {
		if (one.isSimilar(item))
		    return true;
	    }
	    return false;
	case NAME:
	    return meta != null && meta.hasDisplayName() && plain(meta.getDisplayName()).contains(info.getItemName());
	case LORE:
	    if (meta == null || !meta.hasLore())
		return false;
	    for (String one : meta.getLore()) {
		if (plain(one).contains(info.getItemLore()))
		    return true;
	    }
	    return false;
	case ENCHANT:
	    for (Map.Entry<Enchantment, Integer> one : item.getEnchantments().entrySet()) {
		// A null enchant accepts any type; the level must reach the number.
		if ((info.getEnchant() == null || info.getEnchant().equals(one.getKey())) && one.getValue() >= info.getNumberState())
		    return true;
	    }
	    return false;
	case POTION:
	    if (!(meta instanceof PotionMeta))
		return false;
	    for (PotionEffect one : ((PotionMeta) meta).getCustomEffects()) {
		// Amplifier counts from 0, so adding 1 gives the level: amplifier 1 is level 2. Only
		// custom effects are checked.
		if (one.getAmplifier() + 1 >= info.getNumberState())
		    return true;
	    }
	    return false;
	case OVERSIZE:
	    // Matches when the stack holds more items than its maximum.
	    return item.getAmount() > item.getMaxStackSize();
	default:
	    return false;
	}
    }
}
