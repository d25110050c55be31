/*
 * Plain data for one kit, read from and written to Kits.yml by KitsManager; its lists are returned
 * live and changed in place by the loader and the editor.
 */
package com.Quarilor.CMI.Modules.Kits;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * A kit from Kits.yml: its items, commands, costs, conditions, cooldown and use limit.
 */
public class Kit {

    /**
     * The key in Kits.yml and, lowercased, both the kit's key in KitsManager's map and its
     * permission suffix.
     */
    private String configName;
    /**
     * Starts as the config name; KitsManager.getKit also finds a kit by this name.
     */
    private String commandName;
    private boolean enabled = true;
    private String group = null;
    /**
     * Stored under Delay in Kits.yml, counted in seconds.
     */
    private long delay = 0L;
    /**
     * Stored under Limit in Kits.yml.
     */
    private int maxUsages = 0;
    private double cost = 0D;
    private int expCost = 0;
    private List<String> conditions = new ArrayList<String>();
    private List<String> commands = new ArrayList<String>();
    private List<String> description = new ArrayList<String>();
    /**
     * Replaced as a whole list by setItems when the editor closes.
     */
    private List<ItemStack> items = new ArrayList<ItemStack>();

    public Kit(String configName) {
	this.configName = configName;
	this.commandName = configName;
    }

    /**
     * The name in Kits.yml, which the permission node cmi.kit.[name] takes.
     */
    public String getConfigName() {
	return configName;
    }

    public void setConfigName(String configName) {
	this.configName = configName;
    }

    /**
     * The name typed after /cmi kit.
     */
    public String getCommandName() {
	return commandName;
    }

    public void setCommandName(String commandName) {
	this.commandName = commandName;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    public String getGroup() {
	return group;
    }

    public void setGroup(String group) {
	this.group = group;
    }

    /**
     * Seconds between two uses; a negative delay leaves no cooldown.
     */
    public long getDelay() {
	return delay;
    }

    public void setDelay(long delay) {
	this.delay = delay;
    }

    /**
     * How many times a player may use the kit; 0 for no limit.
     */
    public int getMaxUsages() {
	return maxUsages;
    }

    public void setMaxUsages(int maxUsages) {
	// Clamped, so setMaxUsages(-3) stores 0, which means no limit.
	this.maxUsages = Math.max(0, maxUsages);
    }

    public boolean isLimitedUse() {
	return maxUsages > 0;
    }

    public double getCost() {
	return cost;
    }

    public void setCost(double cost) {
	this.cost = cost;
    }

    public int getExpCost() {
	return expCost;
    }

    public void setExpCost(int expCost) {
	this.expCost = expCost;
    }

    /**
     * Permission nodes a player needs besides cmi.kit.[name].
     */
    public List<String> getConditions() {
	return conditions;
    }

    /**
     * Console commands run for the player who gets the kit.
     */
    public List<String> getCommands() {
	return commands;
    }

    public List<String> getDescription() {
	return description;
    }

    public List<ItemStack> getItems() {
	return items;
    }

    public void setItems(List<ItemStack> items) {
	// Keeps the given list itself, not a copy.
	this.items = items;
    }
}
