/*
 * Holds two mutable values that RecipeManager passes to a FurnaceRecipe; when no instance is given
 * there, it uses 0 experience and 200 ticks.
 */
package com.Quarilor.CMI.Modules.Recipes;

/**
 * The experience and cooking time (in ticks) of a furnace recipe being made or edited.
 */
public class FurnaceTempData {

    private float exp;
    private int cookingTime;

    public FurnaceTempData(float exp, int cookingTime) {
	this.exp = exp;
	this.cookingTime = cookingTime;
    }

    public float getExp() {
	return exp;
    }

    public void setExp(float exp) {
	this.exp = exp;
    }

    public int getCookingTime() {
	return cookingTime;
    }

    public void setCookingTime(int cookingTime) {
	this.cookingTime = cookingTime;
    }
}
