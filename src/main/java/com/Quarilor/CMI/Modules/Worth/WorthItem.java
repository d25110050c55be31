/*
 * Holds the worth of one item: its material, an optional data value, a sell price and an optional
 * buy price that falls back to the sell price when unset.
 */
package com.Quarilor.CMI.Modules.Worth;

import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class WorthItem {
    private Material material;
    private Integer data = null;
    private Double sellPrice = 0D;
    private Double buyPrice = null;
    private ItemStack item;

    @Deprecated
    public WorthItem(ItemStack item, Integer data, double sellPrice) {
	this.item = item;
	this.material = item.getType();
	this.data = data;
	this.sellPrice = sellPrice;
    }

    public WorthItem(ItemStack item, double sellPrice) {
	this.item = item;
	this.material = item.getType();
	this.sellPrice = sellPrice;
    }

    public WorthItem(ItemStack item) {
	this(item, 0D);
    }

    public Integer getData() {
	return data;
    }

    public void setData(Integer data) {
	this.data = data;
    }

    public Double getSellPrice() {
	return this.sellPrice;
    }

    public void setSellPrice(double price) {
	// Truncates toward zero to two decimals and clamps negatives to 0, e.g. 3.679 becomes 3.67.
	this.sellPrice = (int) (price * 100) / 100D;
	if (this.sellPrice < 0)
	    this.sellPrice = 0D;
    }

    public ItemStack getItem() {
	if (item == null)
	    item = CMIMaterial.get(material).newItemStack();
	return item;
    }

    public void setItem(ItemStack item) {
	// Only the first stack is kept, as a copy; later calls are ignored once one exists.
	if (this.item == null)
	    this.item = item.clone();
    }

    public Double getBuyPrice() {
	return buyPrice == null ? this.sellPrice : this.buyPrice;
    }

    public boolean isBuyPriceSet() {
	if (buyPrice != null)
	    return true;
	return false;
    }

    public void setBuyPrice(Double buyPrice) {
	this.buyPrice = buyPrice;
	// A negative buy price is cleared to null, so getBuyPrice then returns the sell price.
	if (this.buyPrice != null && this.buyPrice < 0)
	    this.buyPrice = null;
    }
}
