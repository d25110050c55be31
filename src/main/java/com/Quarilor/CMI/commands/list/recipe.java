/*
 * Shows an item's recipes in a six-row GUI, one recipe per page. The command takes the item from
 * its first argument or from the player's main hand. It gathers the recipes that make the item and
 * those that use it, and PageInfo, set to one entry per page, picks the recipe for the requested
 * -p: page. The chosen recipe's ingredients, fuel icon and result go into slots supplied by
 * RecipeManager, and the pagination buttons rerun this command with a new -p: value.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.Modules.Recipes.RecipeManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.PotionMeta;

public class recipe implements Cmd {
    @Override
    public void getExtra(ConfigReader config) {
	// Defaults for this command's locale keys; getIM fills in [type], [current] and [total] when
	// the title is built.
	config.get("type", "&0[type]");
	config.get("page", " &0[current]&7/&0[total]");
	config.get("noRecipes", "&cCant find any recipes for this item");
    }

    @Override
    @CAnnotation(priority = 48, info = "&eCheck item recipe", args = "(itemName)", regVar = { 0, 1, 2 }, consoleVar = 666, others = false, tab = {}, explanation = {})
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	Player player = (Player) sender;
	CMIItemStack item = null;

	int page = 1;

	// Any argument of the form -p:N sets the page, and a later -p: token overrides an earlier one;
	// a non-numeric value prints a stack trace and leaves the page as it was.
	for (String one : args) {
	    if (one.startsWith("-p:")) {
		try {
		    page = Integer.parseInt(one.substring("-p:".length(), one.length()));
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
	if (page < 1)
	    page = 1;

	// With an argument, the first one is looked up as an item name; otherwise the main-hand item
	// is used, which can be air and is rejected below.
	if (args.length > 0)
	    item = plugin.getItemManager().getItem(args[0]);
	else
	    item = plugin.getItemManager().getItem(plugin.getNMS().getItemInMainHand(player));

	if (item == null) {
	    plugin.sendMessage(sender, LC.info_noItem);
	    return null;
	}

	if (item.getCMIType().isAir()) {
	    plugin.sendMessage(sender, LC.info_nothingInHand);
	    return null;
	}

	// Recipes that produce the item come first and recipes that use it follow, so page numbers
	// follow that order.
	List<Recipe> recipes = item.getRecipesFor();
	recipes.addAll(item.getRecipesFrom());

	// The page is clamped to the recipe count, so -p:9 with 3 recipes shows page 3; an empty list
	// would clamp it to 0, but that case returns just below, before PageInfo is built.
	if (page > recipes.size())
	    page = recipes.size();

	if (recipes.isEmpty()) {
	    plugin.info(this, sender, "noRecipes");
	    return null;
	}
	// One entry per page: page 2 of 3 lets only the second recipe pass isEntryOk.
	PageInfo pi = new PageInfo(1, recipes.size(), page);

	for (Recipe recipe : recipes) {

	    // Entries before the page are skipped and isBreak stops after it; the break at the end of
	    // the body also ends the loop after the first GUI is opened.
	    if (!pi.isEntryOk())
		continue;
	    if (pi.isBreak())
		break;

	    CMIGui gui = new CMIGui(player);
	    gui.addLock(GUIManager.InvType.Gui);
	    gui.addLock(GUIManager.InvType.Main);

	    // The type is looked up from the Bukkit recipe class name; with 3 recipes on page 2 the
	    // page suffix renders as 2/3.
	    String title = plugin.getIM(this, "type", "[type]", RecipeManager.CMIRecipeType.getByName(recipe.getClass().getSimpleName()));
	    if (recipes.size() > 1)
		title += plugin.getIM(this, "page", "[current]", page, "[total]", recipes.size());
	    gui.setTitle(title);

	    gui.setInvSize(GUIManager.GUIRows.r6);

	    gui.setCmiInventoryType(GUIManager.CmiInventoryType.Recipes);

	    if (recipe instanceof ShapelessRecipe) {
		ShapelessRecipe sr = (ShapelessRecipe) recipe;

		List<Integer> slots = plugin.getRecipeManager().getGUIRecipeIngridientsSlots(RecipeManager.CMIRecipeType.Shapeless);

		// Ingredients fill the shapeless slot list in order, with pos indexing it; each one is
		// cloned so that renaming a potion leaves the recipe's own stack unchanged.
		int pos = 0;
		for (ItemStack ingredient : sr.getIngredientList()) {
		    ItemStack ing = ingredient.clone();

		    // Plain, splash and lingering potion ingredients take CMIMaterial's name as their
		    // display name.
		    if (CMIMaterial.isPotion(ing.getType()) || ing.getType().name().contains("SPLASH_POTION") || ing.getType().name().contains("LINGERING_POTION")) {
			PotionMeta meta = (PotionMeta) ing.getItemMeta();
			meta.setDisplayName(CMIMaterial.get(ing).getName());
			ing.setItemMeta(meta);
		    }

		    Integer slot = slots.get(pos);
		    gui.addButton(new CMIGuiButton(slot, ing));
		    pos++;
		}
	    } else if (recipe instanceof ShapedRecipe) {
		ShapedRecipe sr = (ShapedRecipe) recipe;

		String[] shape = sr.getShape();

		List<Integer> slots = plugin.getRecipeManager().getGUIRecipeIngridientsSlots(RecipeManager.CMIRecipeType.Shaped);

		// pos is the grid cell index y*3+i and advances for every cell, even missing columns and
		// unmapped characters, so ingredients keep their place: shape {"AB","C"} puts A in cell 0
		// and B in cell 1, leaves cell 2 empty and puts C in cell 3.
		int pos = 0;
		for (int y = 0; y < 3; y++) {
		    // A shape has at most three rows; a shorter shape stops early and leaves the lower
		    // cells to the filler pass.
		    if (shape.length <= y)
			break;
		    String one1 = shape[y];
		    for (int i = 0; i < 3; i++) {
			if (one1.length() <= i) {
			    pos++;
			    continue;
			}
			char f = one1.charAt(i);

			Integer slot = slots.get(pos);

			ItemStack ing = sr.getIngredientMap().get(f);

			// A character with no mapped ingredient leaves its cell empty.
			if (ing == null) {
			    pos++;
			    continue;
			}

			ing = ing.clone();

			if (CMIMaterial.isPotion(ing.getType()) || ing.getType().name().contains("SPLASH_POTION") || ing.getType().name().contains("LINGERING_POTION")) {
			    PotionMeta meta = (PotionMeta) ing.getItemMeta();
			    meta.setDisplayName(CMIMaterial.get(ing).getName());
			    ing.setItemMeta(meta);
			}

			gui.addButton(new CMIGuiButton(slot, ing));
			pos++;
		    }
		}
	    } else if (recipe instanceof FurnaceRecipe) {
		// Furnace input goes in the furnace slot, with a lava bucket as fuel icon nine slots
		// later, which is one GUI row down.
		FurnaceRecipe fr = (FurnaceRecipe) recipe;
		gui.addButton(new CMIGuiButton(plugin.getRecipeManager().getGUIRecipeFurnacetSlot(), fr.getInput()));
		gui.addButton(new CMIGuiButton((plugin.getRecipeManager().getGUIRecipeFurnacetSlot() + 9), Material.LAVA_BUCKET));
	    } else {
		// Other recipe types, such as smoking or campfire
		List<ItemStack> ing = plugin.getRecipeManager().getIngredientsList(recipe);

		// Only the first ingredient is shown; an empty list leaves the input slot blank.
		if (!ing.isEmpty())
		    gui.addButton(new CMIGuiButton(plugin.getRecipeManager().getGUIRecipeFurnacetSlot(), ing.get(0)));

		// The fuel icon is chosen by the lowercased type name; types other than smoking and
		// campfire get none.
		switch (RecipeManager.CMIRecipeType.getByName(recipe.getClass().getSimpleName()).toString().toLowerCase()) {
		case "smoking":
		    gui.addButton(new CMIGuiButton((plugin.getRecipeManager().getGUIRecipeFurnacetSlot() + 9), CMIMaterial.COAL));
		    break;
		case "campfire":
		    gui.addButton(new CMIGuiButton((plugin.getRecipeManager().getGUIRecipeFurnacetSlot() + 9), CMIMaterial.CAMPFIRE));
		    break;
		}
	    }

	    gui.addButton(new CMIGuiButton(plugin.getRecipeManager().getGUIRecipeResultSlot(), recipe.getResult()));

	    // Grid cells that still lack a button get an empty one; the first nine shapeless slots
	    // serve as the grid for shaped recipes too.
	    List<Integer> slots = plugin.getRecipeManager().getGUIRecipeIngridientsSlots(RecipeManager.CMIRecipeType.Shapeless);

	    if ((recipe instanceof ShapedRecipe) || recipe instanceof ShapelessRecipe)
		for (int i = 0; i < 9; i++) {
		    Integer slot = slots.get(i);
		    if (gui.getButtons().get(slot) == null)
			gui.addButton(new CMIGuiButton(slot));
		}

	    // From 1.13 the type name alone is passed; before that, a data value above 0 is appended
	    // as type:data so the page buttons rerun the command for the same variant.
	    if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_13_R1))
		gui.addPagination(pi, "-p:", this.getClass(), item.getType().toString());
	    else
		gui.addPagination(pi, "-p:", this.getClass(), item.getType().toString() + (item.getData() > 0 ? ":" + item.getData() : ""));

	    gui.fillEmptyButtons();
	    gui.open();
	    break;
	}

	// Returns true once the GUI is opened; the early exits above return null after sending a
	// message.
	return true;
    }
}
