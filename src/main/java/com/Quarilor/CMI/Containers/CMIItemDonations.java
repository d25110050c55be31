/*
 * Holds one pending donation: who gives, who receives, and the item on offer.
 */
package com.Quarilor.CMI.Containers;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * An item one player offers to another with the donate command, waiting to be accepted.
 */
public class CMIItemDonations {

    private UUID donor;
    private UUID receiver;
    private ItemStack item;

    public UUID getDonor() {
	return donor;
    }

    public void setDonor(UUID donor) {
	this.donor = donor;
    }

    public UUID getReceiver() {
	return receiver;
    }

    public void setReceiver(UUID receiver) {
	this.receiver = receiver;
    }

    /**
     * Returns the stored stack itself, not a copy.
     */
    public ItemStack getItem() {
	return item;
    }

    public void setItem(ItemStack item) {
	// Stores a clone, so later changes to the caller's stack don't change the offer. Null is kept
	// as null.
	this.item = item == null ? null : item.clone();
    }
}
