/*
 * Holds a fixed input/result pair of item stacks. Each stack is cloned when stored and again on
 * every read, so no caller can change the recipe's own stacks.
 */
package com.Quarilor.CMI.Containers;

import org.bukkit.inventory.ItemStack;

/**
 * One input stack that makes one result stack; both are handed out as copies.
 */
public class BasicRecipe {

    private final ItemStack result;
    private final ItemStack input;

    /**
     * Both stacks must be non-null, since each is cloned straight away.
     */
    public BasicRecipe(ItemStack result, ItemStack input) {
	this.result = result.clone();
	this.input = input.clone();
    }

    public ItemStack getResult() {
	return result.clone();
    }

    public ItemStack getInput() {
	return input.clone();
    }
}
