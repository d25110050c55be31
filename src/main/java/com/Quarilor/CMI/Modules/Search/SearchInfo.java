/*
 * Holds one player's search settings and results while SearchManager's timed task works through
 * users' data. The settings are filled in before the run. The task bumps the checked count for
 * each user it looks at, and finds are added by place type and key. The found map is concurrent,
 * so counts can be merged and totals read while the search is still going.
 */
package com.Quarilor.CMI.Modules.Search;

import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.Search.Search.SearchPlaceType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;

/**
 * One player's search: what it looks for, its running task (-1 when none runs) and what it found
 * where, by user (the key also carries the place's prefix).
 */
public class SearchInfo {

    /**
     * SearchManager's task reads this at the start of every tick and does no work while it is -1.
     */
    private int id = -1;
    private Player player;
    private SearchType searchType;
    private boolean booleanState = false;
    private int numberState = 0;
    private String itemLore;
    private String itemName;
    private Enchantment enchant;
    private int amount = 0;
    private boolean purge = false;
    private int checked = 0;
    /**
     * getItemInfo returns this list itself, so callers add to and read the same list the search
     * uses.
     */
    private final List<CMIItemStack> itemInfo = new ArrayList<CMIItemStack>();
    /**
     * For each place type, a map from key to the number of matching items found under it; an inner
     * map is made on the first add for its type.
     */
    private final ConcurrentHashMap<SearchPlaceType, ConcurrentHashMap<String, Integer>> found = new ConcurrentHashMap<>();

    public int getid() {
	return id;
    }

    public void setid(int id) {
	this.id = id;
    }

    public Player getPlayer() {
	return player;
    }

    public void setPlayer(Player player) {
	this.player = player;
    }

    public SearchType getSearchType() {
	return searchType;
    }

    public void setSearchType(SearchType searchType) {
	this.searchType = searchType;
    }

    public boolean getBooleanState() {
	return booleanState;
    }

    public void setBooleanState(boolean booleanState) {
	this.booleanState = booleanState;
    }

    public int getNumberState() {
	return numberState;
    }

    public void setNumberState(int numberState) {
	this.numberState = numberState;
    }

    public String getItemLore() {
	return itemLore;
    }

    public void setItemLore(String itemLore) {
	this.itemLore = itemLore;
    }

    public String getItemName() {
	return itemName;
    }

    public void setItemName(String itemName) {
	this.itemName = itemName;
    }

    public Enchantment getEnchant() {
	return enchant;
    }

    public void setEnchant(Enchantment enchant) {
	this.enchant = enchant;
    }

    /**
     * The least amount of matching items a place must hold to be listed.
     */
    public int getAmount() {
	return amount;
    }

    public void setAmount(int amount) {
	this.amount = amount;
    }

    public boolean isPurge() {
	return purge;
    }

    /**
     * Found items are taken away.
     */
    public void setPurge() {
	this.purge = true;
    }

    public List<CMIItemStack> getItemInfo() {
	return itemInfo;
    }

    public void addItemInfo(CMIItemStack item) {
	itemInfo.add(item);
    }

    /**
     * How many users' data were looked at.
     */
    public int getChecked() {
	return checked;
    }

    public void addChecked() {
	checked++;
    }

    public ConcurrentHashMap<String, Integer> get(SearchPlaceType type) {
	// Null for a place type in which nothing has been found yet.
	return found.get(type);
    }

    public void add(SearchPlaceType type, String key, int count) {
	// Creates the type's map on first use and adds to any earlier count for the same key; adding 3
	// and then 2 under one key leaves 5.
	found.computeIfAbsent(type, k -> new ConcurrentHashMap<String, Integer>()).merge(key, count, Integer::sum);
    }

    /**
     * How many places hold what was searched for.
     */
    public int found() {
	// Counts keys, not items: one key holding 5 items and another holding 1 give 2.
	int total = 0;
	for (ConcurrentHashMap<String, Integer> one : found.values())
	    total += one.size();
	return total;
    }
}
