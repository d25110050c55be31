// Stand-in for the Bukkit API (org.bukkit.inventory.ShapedRecipe): up to three rows of ingredient letters.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack output;
    private String[] rows;
    private final Map<Character, ItemStack> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
	this.key = key;
	this.output = result.clone();
    }

    /** Sets the rows; letters not set to an ingredient stand for nothing. */
    public ShapedRecipe shape(String... shape) {
	if (shape.length < 1 || shape.length > 3)
	    throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows, not " + shape.length);
	// Row lengths go unchecked here, where Bukkit throws IllegalArgumentException unless every row
	// has one to three characters and all rows have the same length.
	rows = shape.clone();
	Map<Character, ItemStack> old = new HashMap<>(ingredients);
	ingredients.clear();
	for (String row : shape)
	    for (char c : row.toCharArray())
		ingredients.put(c, old.get(c));
	return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
	if (!ingredients.containsKey(key))
	    throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
	ingredients.put(key, new ItemStack(ingredient));
	return this;
    }

    public String[] getShape() {
	return rows.clone();
    }

    /** Each letter with a copy of its ingredient (null for a letter that stands for nothing). */
    public Map<Character, ItemStack> getIngredientMap() {
	Map<Character, ItemStack> copy = new HashMap<>();
	for (Map.Entry<Character, ItemStack> e : ingredients.entrySet())
	    copy.put(e.getKey(), e.getValue() == null ? null : e.getValue().clone());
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
