/*
 * Collects the highest and lowest numbers seen for one permission prefix; both stay null until a
 * value is added.
 */
package com.Quarilor.CMI.Modules.Permissions;

/**
 * The numeric values a player's nodes give under one node prefix.
 */
public class PermissionInfo {

    private final String permission;
    private Double maxValue;
    private Double minValue;

    public PermissionInfo(String permission, Double value) {
	this.permission = permission;
	if (value != null)
	    addValue(value);
    }

    /**
     * Each value can raise the maximum and lower the minimum: adding 5, then 20, then 10 leaves
     * max 20 and min 5.
     */
    public void addValue(double value) {
	if (maxValue == null || value > maxValue)
	    maxValue = value;
	if (minValue == null || value < minValue)
	    minValue = value;
    }

    /**
     * The lowest value, or null when no node gives one.
     */
    public Double getMinValue() {
	return minValue;
    }

    public String getPermission() {
	return permission;
    }

    /**
     * The highest value, or null when no node gives one.
     */
    public Double getMaxValue() {
	return maxValue;
    }
}
