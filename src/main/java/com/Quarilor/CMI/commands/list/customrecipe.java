/*
 * Implements the custom recipe command as a chain of chest GUIs that re-invoke the command through
 * their buttons. With no arguments or a page number it lists stored recipes in pages, and a type
 * name opens an empty creator. "edit r<id>" opens a creator filled from an existing recipe. "add"
 * and "replace r<id>" read the open creator's slots back and pass them to the recipe manager.
 * Ingredients are keyed by 1-based slot order on both the read and fill sides, and furnace timing
 * lives in a FurnaceTempData object shared between the GUI and its buttons.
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
import com.Quarilor.CMI.Modules.GUI.GUIManager.CmiInventoryType;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIClickType;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIRows;
import com.Quarilor.CMI.Modules.Recipes.CMIRecipe;
import com.Quarilor.CMI.Modules.Recipes.FurnaceTempData;
import com.Quarilor.CMI.Modules.Recipes.RecipeManager.CMIRecipeType;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.VersionChecker;

import java.util.HashMap;
import java.util.Map.Entry;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;

public class customrecipe implements Cmd {

    /**
     * Registers default locale lines for this command; the bracketed placeholders such as [id],
     * [type], [current] and [total] are filled by the info and getIM calls below.
     */
    @Override
    public void getExtra(ConfigReader c) {
	c.get("removed", "&eRecipe removed: [id]. For FULL effect you will need server restart.");
	c.get("noRecipe", "&eThere is no custom recipe by this id");
	c.get("edit", "&8Edit recipe (&6[type]&8)");
	c.get("addNew", "&eAdd new recipe (&6[type]&e)");
	c.get("shapelessRecipe", "&6Make new shapeless recipe");
	c.get("shapedRecipe", "&eMake new shaped recipe");
	c.get("furnaceRecipe", "&2Make new furnace recipe");
	c.get("mainTitle", "&8Custom recipes (&7[current]&8/&7[total]&8)");
    }

    /**
     * Handles every subcommand in one method. Arguments are first scanned for a page number, then
     * the one-argument "add" and two-argument "remove", "edit" and "replace" cases return early.
     * Anything else falls through to the list or creator screens at the end.
     */
    @Override
    @CAnnotation(priority = 125, info = "&eManages item custom recipes", args = "", regVar = {0, 1, 2}, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, final CommandSender sender, final String[] args) {

	Player p = (Player) sender;

	// Stays null unless some argument parses as an integer; when several do, the last one wins, so
	// "cmi customrecipe 3" yields page 3.
	Integer currPage = null;

	for (String one : args) {
	    try {
		currPage = Integer.parseInt(one);
	    } catch (Exception e) {
	    }
	}

	// A single argument other than "add" does not match here and falls through, for example to the
	// list when it is numeric or to the creator when it names a type.
	if (args.length == 1) {
	    switch (args[0]) {
	    case "add":
		// "add" only works while the player has the RecipeCreator GUI open, because ingredients
		// and result are read from that inventory.
		if (!plugin.getGUIManager().isOpenedGui(p))
		    return null;

		final CMIGui g3 = plugin.getGUIManager().getGui(p);

		if (g3 == null || g3.getType() == null || !g3.getType().equals(CmiInventoryType.RecipeCreator))
		    return null;

		// The creator stores its recipe type in whatShows when it opens, which selects the slot
		// layout to read back.
		CMIRecipeType whatShows = (CMIRecipeType) g3.getWhatShows();

		HashMap<Integer, ItemStack> ingredients = new HashMap<Integer, ItemStack>();

		int ingredientCount = 0;

		FurnaceTempData fdata = null;

		// Ingredient keys are 1-based positions in slot order, and empty slots are stored as null
		// so grid positions survive. With items only in the first and third of nine slots, the map
		// is {1: item, 2: null, 3: item, 4-9: null} and ingredientCount is 2.
		if (whatShows != CMIRecipeType.Furnace) {
		    int i = 0;
		    for (Integer s : plugin.getRecipeManager().getGUIRecipeIngridientsSlots(whatShows)) {
			ItemStack it3 = g3.getInv().getItem(s);
			if (it3 != null)
			    ingredientCount++;
			ingredients.put(++i, it3);
		    }
		} else if (whatShows == CMIRecipeType.Furnace) {
		    // A furnace has one input slot, stored under key 1 to match what the edit screen
		    // reads.
		    if (g3.getInv().getItem(plugin.getRecipeManager().getGUIRecipeFurnacetSlot()) != null) {
			ingredientCount++;
			ingredients.put(1, g3.getInv().getItem(plugin.getRecipeManager().getGUIRecipeFurnacetSlot()));
		    }
		    // The temp data holds the cooking time and experience set with the furnace buttons; it
		    // stays null on servers older than 1.13, where those buttons are never added.
		    if (g3.getTempData() != null && g3.getTempData() instanceof FurnaceTempData)
			fdata = (FurnaceTempData) g3.getTempData();
		}

		ItemStack result = g3.getInv().getItem(plugin.getRecipeManager().getGUIRecipeResultSlot());

		// A recipe needs a result and at least one non-empty ingredient; otherwise nothing is
		// stored and the creator stays open.
		if (ingredientCount == 0 || result == null)
		    return null;

		plugin.getRecipeManager().addRecipe(whatShows, result, ingredients, fdata);

		// Reopens the recipe list, replacing the creator screen.
		p.performCommand("cmi customrecipe");

		// Gives the player the result and every non-null ingredient item from the creator slots.
		p.getInventory().addItem(result);

		for (Entry<Integer, ItemStack> s : ingredients.entrySet()) {
		    if (s.getValue() == null)
			continue;
		    p.getInventory().addItem(s.getValue());
		}

		p.updateInventory();

		return true;
	    }
	} else if (args.length == 2) {
	    switch (args[0]) {
	    case "remove":

		// "remove close" just returns to the list.
		if (args[1].equalsIgnoreCase("close")) {
		    p.performCommand("cmi customrecipe");
		    return true;
		}

		Integer recipeId = null;
		try {
		    // Ids arrive as "r<number>" from the button commands, so "r12" becomes 12. Any other
		    // non-numeric text ends the command with false.
		    recipeId = Integer.parseInt(args[1].replace("r", ""));
		} catch (Exception e1) {
		    return false;
		}

		CMIRecipe recipe = plugin.getRecipeManager().getById(recipeId);
		if (recipe == null) {
		    plugin.info(this, sender, "noRecipe");
		    return null;
		}
		// The success message is sent only when the manager reports a removal; the list is
		// reopened either way.
		if (plugin.getRecipeManager().removeRecipe(recipe))
		    plugin.info(this, sender, "removed", "[id]", recipe.getIdentificator());

		p.performCommand("cmi customrecipe");
		return true;
	    case "edit":

		Integer edit = null;
		try {
		    edit = Integer.parseInt(args[1].replace("r", ""));
		} catch (Exception e1) {
		    return false;
		}

		CMIRecipe rec = plugin.getRecipeManager().getById(edit);
		if (rec == null) {
		    plugin.info(this, sender, "noRecipe");
		    return null;
		}

		// Builds the same layout as a new creator but pre-filled, so "replace" can read it back
		// exactly as "add" does.
		CMIGui g = new CMIGui(p);

		g.setTitle(plugin.getIM(this, "edit", "[id]", rec.getIdentificator(), "[type]", rec.getType()));
		g.setInvSize(GUIRows.r5);

		// Unlocked blank buttons act as editable slots where the player can place or take items.
		CMIGuiButton blank = new CMIGuiButton(10);
		blank.unlockField();

		if (rec.getType() != CMIRecipeType.Furnace) {
		    int i = 1;
		    for (Integer s : plugin.getRecipeManager().getGUIRecipeIngridientsSlots(rec.getType())) {
			CMIGuiButton bu3 = blank.clone();
			// Uses the same 1-based counter as the add path, so ingredient key n lands in the n-th
			// slot returned for this type.
			ItemStack item = rec.getIngridients().get(i++);

			if (item != null) {
			    bu3.setItem(item);
			    bu3.setSlot(s);
			    g.addButton(bu3);
			} else
			    g.addButton(blank.clone().setSlot(s));
		    }
		} else if (rec.getType() == CMIRecipeType.Furnace) {

		    CMIGuiButton bu3 = blank.clone();
		    ItemStack item1 = rec.getIngridients().get(1);

		    if (item1 != null) {
			bu3.setItem(item1);
			bu3.setSlot(plugin.getRecipeManager().getGUIRecipeFurnacetSlot());
			g.addButton(bu3);
		    } else
			g.addButton(blank.clone().setSlot(plugin.getRecipeManager().getGUIRecipeFurnacetSlot()));

		    // The cast to FurnaceRecipe and the timing buttons apply only from 1.13 on; on older
		    // servers only the input and result slots appear.
		    if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_13_R1)) {
			FurnaceRecipe mf = (FurnaceRecipe) rec.getRecipe();

			// Seeds the temp data from the stored recipe's experience and cooking time. The
			// buttons below change this same object, and replace later reads it back from the GUI.
			FurnaceTempData data = new FurnaceTempData(mf.getExperience(), mf.getCookingTime());
			g.setTempData(data);

			// Cooking time button in slot 4. Left and shift-left add 1 or 10, right and
			// shift-right subtract 1 or 10 with a floor of 1, and middle click resets it to 20. At
			// 5, shift-right gives -5, which is clamped to 1.
			g.addButton(new CMIGuiButton(4, CMIMaterial.CLOCK) {
			    @Override
			    public void click(GUIClickType type) {
				switch (type) {
				case Left:
				    data.setCookingTime(data.getCookingTime() + 1);
				    break;
				case LeftShift:
				    data.setCookingTime(data.getCookingTime() + 10);
				    break;
				case Right:
				    data.setCookingTime(data.getCookingTime() - 1);
				    if (data.getCookingTime() < 1)
					data.setCookingTime(1);
				    break;
				case RightShift:
				    data.setCookingTime(data.getCookingTime() - 10);
				    if (data.getCookingTime() < 1)
					data.setCookingTime(1);
				    break;
				case MiddleMouse:
				    data.setCookingTime(20);
				    break;
				default:
				    break;
				}
				// Refreshes the button name and then pushes the change into the open GUI.
				updateLooks();
				update(g);
			    }

			    @Override
			    public void updateLooks() {
				setName("&7Cooking time: &f" + data.getCookingTime());
			    }
			});

			// Experience button in slot 13, kept between 0 and 1. Steps are 0.01 and 0.1, and
			// middle click sets 0. At 0.95, shift-left gives 1.05, which is clamped to 1.
			g.addButton(new CMIGuiButton(13, CMIMaterial.EXPERIENCE_BOTTLE) {
			    @Override
			    public void click(GUIClickType type) {
				switch (type) {
				case Left:
				    data.setExp(data.getExp() + 0.01F);
				    if (data.getExp() > 1F)
					data.setExp(1);
				    break;
				case LeftShift:
				    data.setExp(data.getExp() + 0.1F);
				    if (data.getExp() > 1F)
					data.setExp(1);
				    break;
				case Right:
				    data.setExp(data.getExp() - 0.01F);
				    if (data.getExp() < 0F)
					data.setExp(0);
				    break;
				case RightShift:
				    data.setExp(data.getExp() - 0.1F);
				    if (data.getExp() < 0F)
					data.setExp(0);
				    break;
				case MiddleMouse:
				    data.setExp(0);
				    break;
				default:
				    break;
				}
				updateLooks();
				update(g);
			    }

			    @Override
			    public void updateLooks() {
				setName("&7Experience gain: &f" + data.getExp());
			    }
			});
		    }
		}

		// The result slot is unlocked too, so the player can swap the output item before updating.
		CMIGuiButton result = blank.clone().setSlot(plugin.getRecipeManager().getGUIRecipeResultSlot()).setItem(rec.getResult());
		g.addButton(result);

		CMIGuiButton overwrite = new CMIGuiButton(36).setItem(CMIMaterial.BLUE_WOOL.newItemStack());
		overwrite.setName(plugin.getMsg(LC.info_Update));
		// The update button re-runs the command as "replace r<id>", which reads back this GUI's
		// slots.
		overwrite.addCommand("cmi customrecipe replace r" + rec.getIdentificator());
		overwrite.lockField();
		g.addButton(overwrite);

		CMIGuiButton close = new CMIGuiButton(40).setItem(CMIMaterial.CYAN_WOOL.newItemStack());
		close.setName(plugin.getMsg(LC.info_Back));
		close.addCommand("cmi customrecipe");
		close.lockField();
		g.addButton(close);

		CMIGuiButton remove = new CMIGuiButton(44).setItem(CMIMaterial.RED_WOOL.newItemStack());
		remove.setName(plugin.getMsg(LC.info_Delete));
		remove.addCommand("cmi customrecipe remove r" + rec.getIdentificator());
		remove.lockField();
		g.addButton(remove);

		// Empty slots are filled after all real buttons are placed. whatShows and the
		// RecipeCreator type must be set before opening, because add and replace check them.
		g.fillEmptyButtons();
		g.setWhatShows(rec.getType());
		g.setCmiInventoryType(CmiInventoryType.RecipeCreator);

		plugin.getGUIManager().openGui(g);

		return true;

	    case "replace":

		Integer edit3 = null;
		try {
		    edit3 = Integer.parseInt(args[1].replace("r", ""));
		} catch (Exception e1) {
		    return false;
		}

		CMIRecipe recOld = plugin.getRecipeManager().getById(edit3);
		if (recOld == null) {
		    plugin.info(this, sender, "noRecipe");
		    return null;
		}

		// Replace reads the edited inventory, so it needs the creator GUI open; it returns false
		// here, where add returns null.
		if (!plugin.getGUIManager().isOpenedGui(p))
		    return false;

		final CMIGui g2 = plugin.getGUIManager().getGui(p);

		if (g2 == null || g2.getType() == null || !g2.getType().equals(CmiInventoryType.RecipeCreator))
		    return false;

		HashMap<Integer, ItemStack> map = new HashMap<Integer, ItemStack>();
		CMIRecipeType type = (CMIRecipeType) g2.getWhatShows();

		int am = 0;
		FurnaceTempData data = null;

		if (type != CMIRecipeType.Furnace) {
		    int i = 0;
		    for (Integer s : plugin.getRecipeManager().getGUIRecipeIngridientsSlots(type)) {
			ItemStack it3 = g2.getInv().getItem(s);
			if (it3 != null)
			    am++;
			map.put(++i, it3);
		    }
		} else if (type == CMIRecipeType.Furnace) {
		    ItemStack it = g2.getInv().getItem(plugin.getRecipeManager().getGUIRecipeFurnacetSlot());
		    if (it != null) {
			am++;
			map.put(1, it);
		    }
		    if (g2.getTempData() != null && g2.getTempData() instanceof FurnaceTempData)
			data = (FurnaceTempData) g2.getTempData();
		}

		ItemStack res = g2.getInv().getItem(plugin.getRecipeManager().getGUIRecipeResultSlot());

		// Validation runs before the old recipe is removed, so an emptied grid leaves the existing
		// recipe in place.
		if (am == 0 || res == null)
		    return null;

		// Replacement is a remove followed by an add, so the new recipe gets whatever id the
		// manager assigns on add.
		plugin.getRecipeManager().removeRecipe(recOld);
		plugin.getRecipeManager().addRecipe(type, res, map, data);

		p.performCommand("cmi customrecipe");
		return true;
	    }
	}

	// The list is shown for no arguments, or for any arguments that did not return earlier but
	// contained a number.
	if (args.length == 0 || currPage != null) {

	    if (currPage == null)
		currPage = 1;

	    // Builds paging over the full recipe count with 27 as the first argument. Recipes for
	    // which isEntryOk returns false are skipped, so every recipe must pass through the check
	    // in order.
	    PageInfo pi = new PageInfo(27, plugin.getRecipeManager().getRecipes().size(), currPage);

	    CMIGui g = new CMIGui(p);

	    g.setTitle(plugin.getIM(this, "mainTitle", "[current]", pi.getCurrentPage(), "[total]", pi.getTotalPages()));
	    g.setInvSize(GUIRows.r5);

	    for (CMIRecipe rec : plugin.getRecipeManager().getRecipes()) {
		if (!pi.isEntryOk())
		    continue;

		// The result item is cloned before the type name is added to its lore, leaving the stored
		// recipe's result item unchanged.
		ItemStack it = rec.getResult().clone();

		CMIItemStack is = new CMIItemStack(it);
		is.addLore("&r&f" + rec.getType().name());

		CMIGuiButton button = new CMIGuiButton(is.getItemStack());
		// Each entry opens the edit screen for that recipe through "edit r<id>".
		button.addCommand("cmi customrecipe edit r" + rec.getIdentificator());

		g.addButton(button);
	    }

	    // Shaped
	    CMIGuiButton shaped = new CMIGuiButton(CMIMaterial.YELLOW_WOOL.newItemStack());
	    shaped.setName(plugin.getIM(this, "shapedRecipe"));
	    g.addButton(shaped.setSlot(39).addCommand("cmi customrecipe shaped"));

	    CMIGuiButton shapeless = new CMIGuiButton(CMIMaterial.GREEN_WOOL.newItemStack());
	    shapeless.setName(plugin.getIM(this, "shapelessRecipe"));
	    g.addButton(shapeless.addCommand("cmi customrecipe shapeless").setSlot(40));

	    CMIGuiButton furnace = new CMIGuiButton(CMIMaterial.FURNACE.newItemStack());
	    furnace.setName(plugin.getIM(this, "furnaceRecipe"));
	    g.addButton(furnace.addCommand("cmi customrecipe furnace").setSlot(41));

	    // Back appears only after page 1, and forward only before the last page; on page 2 of 3
	    // both are shown.
	    if (currPage > 1) {
		CMIGuiButton leftButton = new CMIGuiButton(CMIMaterial.OAK_FENCE.newItemStack());
		leftButton.setName(plugin.getMsg(LC.info_Back));
		g.addButton(leftButton.addCommand("cmi customrecipe " + (currPage - 1)).setSlot(36));
	    }
	    if (currPage < pi.getTotalPages()) {
		CMIGuiButton rightButton = new CMIGuiButton(CMIMaterial.LADDER.newItemStack());
		rightButton.setName(plugin.getMsg(LC.info_Forward));
		g.addButton(rightButton.addCommand("cmi customrecipe " + (currPage + 1)).setSlot(44));
	    }

	    g.fillEmptyButtons();

	    plugin.getGUIManager().openGui(g);
	} else {

	    // Any other argument is treated as a recipe type name; an unknown name ends the command
	    // with null and opens nothing.
	    CMIRecipeType type = CMIRecipeType.getByName(args[0]);


	    if (type == null)
		return null;

	    CMIGui g = new CMIGui(p);
	    g.setTitle(plugin.getIM(this, "addNew", "[type]", type.name()));
	    g.setInvSize(GUIRows.r5);

	    CMIGuiButton blank = new CMIGuiButton(10);
	    blank.unlockField();

	    if (type != CMIRecipeType.Furnace) {
		for (Integer s : plugin.getRecipeManager().getGUIRecipeIngridientsSlots(type)) {
		    g.addButton(blank.clone().setSlot(s));
		}
	    } else if (type == CMIRecipeType.Furnace) {

		g.addButton(blank.clone().setSlot(plugin.getRecipeManager().getGUIRecipeFurnacetSlot()));

		if (VersionChecker.Version.isCurrentEqualOrHigher(VersionChecker.Version.v1_13_R1)) {
		    // A new furnace recipe starts at 0 experience and a cooking time of 60, shared with
		    // the buttons exactly as in the edit screen.
		    FurnaceTempData data = new FurnaceTempData(0, 60);
		    g.setTempData(data);

		    g.addButton(new CMIGuiButton(4, CMIMaterial.CLOCK) {
			@Override
			public void click(GUIClickType type) {
			    switch (type) {
			    case Left:
				data.setCookingTime(data.getCookingTime() + 1);
				break;
			    case LeftShift:
				data.setCookingTime(data.getCookingTime() + 10);
				break;
			    case Right:
				data.setCookingTime(data.getCookingTime() - 1);
				if (data.getCookingTime() < 1)
				    data.setCookingTime(1);
				break;
			    case RightShift:
				data.setCookingTime(data.getCookingTime() - 10);
				if (data.getCookingTime() < 1)
				    data.setCookingTime(1);
				break;
			    case MiddleMouse:
				data.setCookingTime(20);
				break;
			    default:
				break;
			    }
			    updateLooks();
			    update(g);
			}

			@Override
			public void updateLooks() {
			    setName("&7Cooking time: &f" + data.getCookingTime());
			}
		    });

		    g.addButton(new CMIGuiButton(13, CMIMaterial.EXPERIENCE_BOTTLE) {
			@Override
			public void click(GUIClickType type) {
			    switch (type) {
			    case Left:
				data.setExp(data.getExp() + 0.01F);
				if (data.getExp() > 1F)
				    data.setExp(1);
				break;
			    case LeftShift:
				data.setExp(data.getExp() + 0.1F);
				if (data.getExp() > 1F)
				    data.setExp(1);
				break;
			    case Right:
				data.setExp(data.getExp() - 0.01F);
				if (data.getExp() < 0F)
				    data.setExp(0);
				break;
			    case RightShift:
				data.setExp(data.getExp() - 0.1F);
				if (data.getExp() < 0F)
				    data.setExp(0);
				break;
			    case MiddleMouse:
				data.setExp(0);
				break;
			    default:
				break;
			    }
			    updateLooks();
			    update(g);
			}

			@Override
			public void updateLooks() {
			    setName("&7Experience gain: &f" + data.getExp());
			}

		    });
		}
	    }

	    // Unlike edit, the result slot starts empty and must be filled before save, or "add" will
	    // reject it.
	    g.addButton(blank.clone().setSlot(plugin.getRecipeManager().getGUIRecipeResultSlot()));

	    CMIGuiButton save = new CMIGuiButton(36).setItem(CMIMaterial.BLUE_WOOL.newItemStack());
	    // Save triggers "add", which reads this GUI through the whatShows and RecipeCreator
	    // markers set below.
	    save.addCommand("cmi customrecipe add");
	    save.setName(plugin.getMsg(LC.info_Save));
	    save.lockField();
	    g.addButton(save);

	    CMIGuiButton close = new CMIGuiButton(40).setItem(CMIMaterial.CYAN_WOOL.newItemStack());
	    close.setName(plugin.getMsg(LC.info_Back));
	    close.addCommand("cmi customrecipe");
	    close.lockField();
	    g.addButton(close);

	    g.fillEmptyButtons();
	    g.setWhatShows(type);
	    g.setCmiInventoryType(CmiInventoryType.RecipeCreator);

	    plugin.getGUIManager().openGui(g);
	}

	return true;
    }
}
