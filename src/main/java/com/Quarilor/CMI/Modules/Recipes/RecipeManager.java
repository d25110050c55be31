/*
 * Keeps the plug-in's custom recipes by numeric id in a TreeMap. Each recipe is added to the
 * server under the key "cmi_recipe_" plus its id and written to CustomRecipes.yml in the data
 * folder. addRecipe takes the next id, builds and registers the recipe through makeRecipe, keeps
 * it and rewrites the whole file. load rebuilds every entry from the file the same way and raises
 * lastId to the highest id it reads. Helpers also give recipe GUI slot numbers and flatten a
 * recipe's ingredients into a list.
 */
package com.Quarilor.CMI.Modules.Recipes;

import com.Quarilor.CMI.CMI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.FurnaceRecipe;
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
	    // Example: "CraftFurnaceRecipe" lower-cased is "craftfurnacerecipe"; dropping "craft" and
	    // "recipe" leaves "furnace", which matches Furnace, and a name that matches no constant
	    // gives Unknown.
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
	// Row y starts at slot 10 + 9y, which gives slots 10-12, 19-21 and 28-30 in a nine-wide
	// inventory.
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
	    // Each letter of each shape row is looked up, so a stack used in three cells is listed
	    // three times; a letter with no stack, such as a space, is left out.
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

    private final TreeMap<Integer, CMIRecipe> recipes = new TreeMap<Integer, CMIRecipe>();
    // The highest id used since the start: a removed recipe's key stays on the server, so it is not used again.
    private int lastId = 0;

    public Collection<CMIRecipe> getRecipes() {
	return recipes.values();
    }

    public CMIRecipe getById(Integer id) {
	return id == null ? null : recipes.get(id);
    }

    /**
     * Makes a recipe under the next free id, adds it to the server and keeps it. Ingredients are
     * keyed from 1 in grid order (empty cells null); a furnace recipe takes ingredient 1.
     */
    public CMIRecipe addRecipe(CMIRecipeType type, ItemStack result, Map<Integer, ItemStack> ingredients, FurnaceTempData data) {
	// The id is used up even when makeRecipe returns null, so a failed add leaves a gap in the
	// ids.
	int id = ++lastId;
	CMIRecipe rec = makeRecipe(id, type, result, ingredients, data);
	if (rec == null)
	    return null;
	recipes.put(id, rec);
	save();
	return rec;
    }

    /**
     * Takes the recipe out of the kept ones; the server still knows it until it restarts.
     */
    public boolean removeRecipe(CMIRecipe recipe) {
	// The id is the map key; a recipe not kept here returns false and the file is not rewritten.
	if (recipes.remove(recipe.getIdentificator()) == null)
	    return false;
	save();
	return true;
    }

    private CMIRecipe makeRecipe(int id, CMIRecipeType type, ItemStack result, Map<Integer, ItemStack> ingredients, FurnaceTempData data) {
	// The key depends only on the id, so load builds the same key again from a kept recipe's
	// stored id.
	NamespacedKey key = new NamespacedKey(CMI.getInstance(), "cmi_recipe_" + id);
	Recipe recipe;
	switch (type) {
	case Shaped:
	    // Every cell keeps its place: a letter for a filled cell, a space for an empty one.
	    String[] rows = { "", "", "" };
	    // Example: ingredients at 1 and 5 give the rows "a  ", " e ", "   "; each filled cell gets
	    // its own letter, 'a' plus its index.
	    for (int i = 0; i < 9; i++)
		rows[i / 3] += ingredients.get(i + 1) == null ? ' ' : (char) ('a' + i);
	    ShapedRecipe shaped = new ShapedRecipe(key, result).shape(rows);
	    for (int i = 0; i < 9; i++) {
		// Only the material is set, so an ingredient stack's amount and item meta take no part in
		// matching.
		if (ingredients.get(i + 1) != null)
		    shaped.setIngredient((char) ('a' + i), ingredients.get(i + 1).getType());
	    }
	    recipe = shaped;
	    break;
	case Shapeless:
	    ShapelessRecipe shapeless = new ShapelessRecipe(key, result);
	    // Copying into a TreeMap adds the ingredients in key order; null values are skipped.
	    for (ItemStack one : new TreeMap<Integer, ItemStack>(ingredients).values()) {
		if (one != null)
		    shapeless.addIngredient(one.getType());
	    }
	    recipe = shapeless;
	    break;
	case Furnace:
	    // A furnace recipe without ingredient 1 is not made, and addRecipe then returns null.
	    if (ingredients.get(1) == null)
		return null;
	    // When no data is given, the recipe gets 0 experience and 200 ticks of cooking.
	    FurnaceTempData d = data == null ? new FurnaceTempData(0, 200) : data;
	    recipe = new FurnaceRecipe(key, result, ingredients.get(1).getType(), d.getExp(), d.getCookingTime());
	    break;
	default:
	    // Blasting, Smoking, Campfire, Stonecutting and Unknown are not built here, so they give
	    // null.
	    return null;
	}
	Bukkit.addRecipe(recipe);
	return new CMIRecipe(id, type).setRecipe(recipe);
    }

    private File getFile() {
	return new File(CMI.getInstance().getDataFolder(), "CustomRecipes.yml");
    }

    /**
     * Adds the kept recipes to the server; an entry that can't be read is skipped.
     */
    public void load() {
	recipes.clear();
	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(getFile());
	for (String one : cfg.getKeys(false)) {
	    ConfigurationSection sec = cfg.getConfigurationSection(one);
	    // Type and Result must both be readable; otherwise the entry is skipped without a message.
	    CMIRecipeType type = sec == null ? null : CMIRecipeType.getByName(sec.getString("Type"));
	    ItemStack result = sec == null ? null : CMI.getInstance().getItemManager().itemFromText(sec.getString("Result"));
	    if (type == null || type == CMIRecipeType.Unknown || result == null)
		continue;
	    TreeMap<Integer, ItemStack> ingredients = new TreeMap<Integer, ItemStack>();
	    ConfigurationSection ing = sec.getConfigurationSection("Ingredients");
	    if (ing != null) {
		for (String slot : ing.getKeys(false))
		    ingredients.put(Integer.parseInt(slot), CMI.getInstance().getItemManager().itemFromText(ing.getString(slot)));
	    }
	    // Missing keys fall back to 0 experience and 200 ticks, and non-furnace types ignore these
	    // values.
	    FurnaceTempData data = new FurnaceTempData((float) sec.getDouble("Experience", 0), sec.getInt("CookingTime", 200));
	    try {
		// A section name that is not a number throws here and is logged by the catch, as is any
		// failure while building the recipe.
		int id = Integer.parseInt(one);
		// lastId rises before the recipe is built, so even an id whose recipe fails is not given
		// out again.
		lastId = Math.max(lastId, id);
		CMIRecipe rec = makeRecipe(id, type, result, ingredients, data);
		if (rec != null)
		    recipes.put(id, rec);
	    } catch (Exception e) {
		CMI.getInstance().consoleMessage("&cCan't load custom recipe " + one + ": " + e.getMessage());
	    }
	}
    }

    public void save() {
	// A fresh configuration is filled and saved over the old file, so removed recipes disappear
	// from it.
	YamlConfiguration cfg = new YamlConfiguration();
	for (CMIRecipe one : recipes.values()) {
	    String path = String.valueOf(one.getIdentificator());
	    cfg.set(path + ".Type", one.getType().name());
	    cfg.set(path + ".Result", CMI.getInstance().getItemManager().itemToText(one.getResult()));
	    for (Entry<Integer, ItemStack> ing : one.getIngridients().entrySet())
		if (ing.getValue() != null)
		    cfg.set(path + ".Ingredients." + ing.getKey(), CMI.getInstance().getItemManager().itemToText(ing.getValue()));
	    // Only furnace recipes store experience and cooking time.
	    if (one.getRecipe() instanceof FurnaceRecipe) {
		cfg.set(path + ".Experience", (double) ((FurnaceRecipe) one.getRecipe()).getExperience());
		cfg.set(path + ".CookingTime", ((FurnaceRecipe) one.getRecipe()).getCookingTime());
	    }
	}
	try {
	    cfg.save(getFile());
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
