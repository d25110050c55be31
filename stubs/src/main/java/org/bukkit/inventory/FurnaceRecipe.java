// Stand-in for the Bukkit API (org.bukkit.inventory.FurnaceRecipe): one input smelted into the result.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * All fields are final here; Bukkit's recipe also has setInput, setExperience and setCookingTime.
 */
public class FurnaceRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack output;
    private final ItemStack input;
    private final float experience;
    private final int cookingTime;

    public FurnaceRecipe(NamespacedKey key, ItemStack result, Material source, float experience, int cookingTime) {
	this.key = key;
	this.output = result.clone();
	this.input = new ItemStack(source);
	this.experience = experience;
	this.cookingTime = cookingTime;
    }

    public ItemStack getInput() {
	return input.clone();
    }

    public float getExperience() {
	return experience;
    }

    public int getCookingTime() {
	return cookingTime;
    }

    public NamespacedKey getKey() {
	return key;
    }

    @Override
    public ItemStack getResult() {
	return output.clone();
    }
}
