// Stand-in for the Bukkit API (org.bukkit.inventory.ShapelessRecipe): up to nine ingredients in any place.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * Bukkit's class also implements Keyed; this stub offers getKey without that interface.
 */
public class ShapelessRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack output;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
	this.key = key;
	this.output = result.clone();
    }

    public ShapelessRecipe addIngredient(int count, Material ingredient) {
	if (ingredients.size() + count > 9)
	    throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
	for (int i = 0; i < count; i++)
	    ingredients.add(new ItemStack(ingredient));
	return this;
    }

    public ShapelessRecipe addIngredient(Material ingredient) {
	return addIngredient(1, ingredient);
    }

    public List<ItemStack> getIngredientList() {
	List<ItemStack> copy = new ArrayList<>();
	for (ItemStack i : ingredients)
	    copy.add(i.clone());
	return copy;
    }

    public NamespacedKey getKey() {
	return key;
    }

    @Override
    public ItemStack getResult() {
	return output.clone();
    }
}
