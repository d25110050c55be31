package com.Quarilor.CMI.Modules.Recipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

/**
 * The server's recipes as the plug-in reads them.
 */
public class RecipeManager {

    public enum CMIRecipeType {
	Shaped, Shapeless, Furnace, Blasting, Smoking, Campfire, Stonecutting, Unknown;

	/**
	 * By name, or by a recipe class's simple name ("ShapedRecipe", "CraftFurnaceRecipe").
	 */
	public static CMIRecipeType getByName(String name) {
	    String n = name.toLowerCase().replace("craft", "").replace("recipe", "").replace("cooking", "");
	    for (CMIRecipeType one : values())
		if (one.name().equalsIgnoreCase(n))
		    return one;
	    return Unknown;
	}
    }

    /**
     * Where a recipe GUI shows the ingredients: a 3x3 grid from the second row on.
     */
    public List<Integer> getGUIRecipeIngridientsSlots(CMIRecipeType type) {
	List<Integer> list = new ArrayList<Integer>();
	for (int y = 0; y < 3; y++)
	    for (int x = 0; x < 3; x++)
		list.add(10 + y * 9 + x);
	return list;
    }

    public int getGUIRecipeFurnacetSlot() {
	return 11;
    }

    public int getGUIRecipeResultSlot() {
	return 24;
    }

    /**
     * Every ingredient stack the recipe takes (a shaped one's once per place in its shape), air
     * left out.
     */
    public List<ItemStack> getIngredientsList(Recipe recipe) {
	List<ItemStack> list = new ArrayList<ItemStack>();
	if (recipe instanceof ShapedRecipe) {
	    Map<Character, ItemStack> map = ((ShapedRecipe) recipe).getIngredientMap();
	    for (String row : ((ShapedRecipe) recipe).getShape())
		for (char c : row.toCharArray()) {
		    ItemStack one = map.get(c);
		    if (one != null && one.getType() != Material.AIR)
			list.add(one);
		}
	} else if (recipe instanceof ShapelessRecipe) {
	    for (ItemStack one : ((ShapelessRecipe) recipe).getIngredientList())
		if (one != null && one.getType() != Material.AIR)
		    list.add(one);
	}
	return list;
    }
}
