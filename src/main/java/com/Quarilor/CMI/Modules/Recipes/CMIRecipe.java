/*
 * Wraps a Bukkit Recipe with a numeric identifier and a CMIRecipeType, and turns its ingredients
 * into a map from 1-based slot numbers to items. The type decides which Recipe subclass
 * getIngridients casts the stored recipe to, so recipe and type must match and the recipe must be
 * set before getResult or getIngridients is called.
 */
package com.Quarilor.CMI.Modules.Recipes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

import com.Quarilor.CMI.Modules.Recipes.RecipeManager.CMIRecipeType;

public class CMIRecipe {
    private Recipe recipe = null;
    private Integer identificator = null;
    private CMIRecipeType type = null;

    public CMIRecipe(Integer identificator, CMIRecipeType recipeType) {
	this.identificator = identificator;
	this.type = recipeType;
    }

    public Integer getIdentificator() {
	return identificator;
    }

    public CMIRecipe setIdentificator(Integer identificator) {
	this.identificator = identificator;
	return this;
    }

    public Recipe getRecipe() {
	return recipe;
    }

    public CMIRecipe setRecipe(Recipe recipe) {
	this.recipe = recipe;
	return this;
    }

    public CMIRecipeType getType() {
	return type;
    }

    public CMIRecipe setType(CMIRecipeType type) {
	this.type = type;
	return this;
    }

    public ItemStack getResult() {
	return recipe.getResult();
    }

    public HashMap<Integer, ItemStack> getIngridients() {
	HashMap<Integer, ItemStack> ingridients = new HashMap<>();

	switch (type) {
	case Shaped:
	    ShapedRecipe shaped = ((ShapedRecipe) recipe);

	    String[] shape = shaped.getShape();

	    List<String> list = new ArrayList<String>();

	    for (String k : shape) {
		// The lookbehind splits after every character, so row "AB" becomes "A" and "B".
		list.addAll(Arrays.asList(k.split("(?<=\\G.)")));
	    }

	    int l = 1;

	    // Slots are numbered in reading order across all rows and capped at nine, so with rows
	    // "AB","CD" the D lands in slot 4; a character with no mapped item still advances l,
	    // leaving a gap.
	    for (int i = 0; i < 9 && list.size() > i; i++) {
		String str = list.get(i);

		ItemStack item = shaped.getIngredientMap().get(str.toCharArray()[0]);

		if (item != null) {
		    ingridients.put(l, item);
		}
		l++;
	    }
	    return ingridients;

	case Shapeless:
	    ShapelessRecipe shapeless = ((ShapelessRecipe) recipe);

	    int in = 0;
	    for (ItemStack one : shapeless.getIngredientList()) {
		// The counter rises before the null check, so null entries leave gaps instead of shifting
		// later items down.
		in++;
		if (one == null) {
		    continue;
		}
		ingridients.put(in, one);
	    }
	    return ingridients;

	case Furnace:
	    FurnaceRecipe furnace = ((FurnaceRecipe) recipe);
	    ingridients.put(1, furnace.getInput());
	    return ingridients;
	}

	// Any type outside the three cases yields null, not an empty map.
	return null;
    }
}
