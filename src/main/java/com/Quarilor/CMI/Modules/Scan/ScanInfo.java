/*
 * Holds the state of one player's scan, which the scan task reads and changes on each tick. It
 * covers the criteria an item must meet, the world's chunk list and progress through it, the task
 * id, the speed and the results. Each found place is filed under the amount it held. found counts
 * all places so far and also gives each new place its number.
 */
package com.Quarilor.CMI.Modules.Scan;

import com.Quarilor.CMI.Containers.itemInfo;
import com.Quarilor.CMI.Modules.Region.WorldInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;

/**
 * One player's scan: what it looks for, the chunks it goes through, its speed (chunks a tick) and
 * the places found, grouped by the amount each holds.
 */
public class ScanInfo {

    private Player player;
    private boolean running = false;
    private long startTime;
    private long showInfo;
    private WorldInfo ri;
    /**
     * Set to -1 while no task runs; start and stop keep it in step with the scheduler.
     */
    private int scheduleId = -1;
    /**
     * Chunks scanned per tick; auto speed keeps it between 1 and 100.
     */
    private int speed = 16;
    private boolean autoSpeed = true;
    private boolean messages = true;
    /**
     * Items to match; an empty list matches every item.
     */
    private final List<itemInfo> itemInfo = new ArrayList<itemInfo>();
    private int amount = -1;
    /**
     * Matched as a case-insensitive substring of the display name; null skips the check.
     */
    private String name;
    /**
     * Matched as a case-insensitive substring of any lore line; null skips the check.
     */
    private String lore;
    private Enchantment enchant;
    /**
     * A value of -1 accepts any level of the enchantment.
     */
    private int enchantLvl = -1;
    /**
     * When set, only stacks larger than their max stack size match.
     */
    private boolean oversize = false;
    /**
     * When set, matching items are taken out of the containers scanned, but not out of shulker
     * boxes inside them.
     */
    private boolean purge = false;
    /**
     * Number of places recorded; each new place takes found + 1 as its id.
     */
    private int found = 0;
    /**
     * Places keyed by the amount found in each; for example, two chests with 5 each give key 5
     * with a list of two.
     */
    private final HashMap<Integer, ArrayList<ScanResultLocations>> locations = new HashMap<Integer, ArrayList<ScanResultLocations>>();

    public Player getPlayer() {
	return player;
    }

    public void setPlayer(Player player) {
	this.player = player;
    }

    public boolean isRunning() {
	return running;
    }

    public void setRunning(boolean running) {
	this.running = running;
    }

    public long getStartTime() {
	return startTime;
    }

    /**
     * The progress estimate divides the time since this moment by the chunks done, so it should be
     * set when the scan starts.
     */
    public void setStartTime() {
	startTime = System.currentTimeMillis();
    }

    public long getShowInfo() {
	return showInfo;
    }

    /**
     * When progress was last shown.
     */
    public void setShowInfo(long showInfo) {
	this.showInfo = showInfo;
    }

    public WorldInfo getRI() {
	return ri;
    }

    public void setRI(WorldInfo ri) {
	this.ri = ri;
    }

    public int getScheduleId() {
	return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
	this.scheduleId = scheduleId;
    }

    public int getSpeed() {
	return speed;
    }

    public void setSpeed(int speed) {
	this.speed = speed;
    }

    public boolean isAutoSpeed() {
	return autoSpeed;
    }

    public void setAutoSpeed(boolean autoSpeed) {
	this.autoSpeed = autoSpeed;
    }

    public boolean isMessages() {
	return messages;
    }

    public void setMessages(boolean messages) {
	this.messages = messages;
    }

    public List<itemInfo> getItemInfo() {
	return itemInfo;
    }

    public void addItemInfo(itemInfo info) {
	itemInfo.add(info);
    }

    /**
     * The least amount a place must hold; -1 for any.
     */
    public int getAmount() {
	return amount;
    }

    public void setAmount(int amount) {
	this.amount = amount;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getLore() {
	return lore;
    }

    public void setLore(String lore) {
	this.lore = lore;
    }

    public Enchantment getEnchant() {
	return enchant;
    }

    public void setEnchant(Enchantment enchant) {
	this.enchant = enchant;
    }

    public int getEnchantLvl() {
	return enchantLvl;
    }

    public void setEnchantLvl(int enchantLvl) {
	this.enchantLvl = enchantLvl;
    }

    public boolean isOversize() {
	return oversize;
    }

    public void setOversize(boolean oversize) {
	this.oversize = oversize;
    }

    public boolean isPurge() {
	return purge;
    }

    public void setPurge(boolean purge) {
	this.purge = purge;
    }

    public int getFound() {
	return found;
    }

    public HashMap<Integer, ArrayList<ScanResultLocations>> getLocations() {
	return locations;
    }

    /**
     * Records a place that holds this amount of what is looked for.
     */
    public void addLocation(int amount, ScanResultLocations place) {
	// Creates the list for a new amount on first use; found goes up once per place, so it always
	// equals the total size of all lists.
	locations.computeIfAbsent(amount, k -> new ArrayList<ScanResultLocations>()).add(place);
	found++;
    }
}
