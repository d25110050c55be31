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
