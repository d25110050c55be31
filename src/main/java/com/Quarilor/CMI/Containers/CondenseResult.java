/*
 * Accumulates the outcome of a condense or uncondense. Both amounts start at zero or at the
 * constructor's values and change only through the add methods, where a negative amount lowers
 * them.
 */
package com.Quarilor.CMI.Containers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * What a condense or uncondense took (input amount), made (result amount) and has to give.
 */
public class CondenseResult {

    private int imputAmount = 0;
    private int resultAmount = 0;
    /**
     * Final list exposed live by getToAdd; addToAdd appends each stack without merging equal ones.
     */
    private final List<ItemStack> toAdd = new ArrayList<ItemStack>();

    public CondenseResult() {
    }

    public CondenseResult(int imputAmount, int resultAmount) {
	this.imputAmount = imputAmount;
	this.resultAmount = resultAmount;
    }

    public int getImputAmount() {
	return imputAmount;
    }

    public void addImputAmount(int amount) {
	imputAmount += amount;
    }

    public int getResultAmount() {
	return resultAmount;
    }

    public void addResultAmount(int amount) {
	resultAmount += amount;
    }

    public List<ItemStack> getToAdd() {
	return toAdd;
    }

    public void addToAdd(ItemStack item) {
	toAdd.add(item);
    }
}
