/*
 * Breaks items into smaller parts using server recipes that turn one kind of item into 4 or 9
 * results. With an item name only that item is tried; otherwise every stack in the main inventory
 * is. Each match removes all whole multiples of the input from the inventory and queues the
 * outputs, which are added only after every stack is handled, and the totals are reported. Recipe
 * lookups, misses included, are cached per stack in the command instance.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.BasicRecipe;
import com.Quarilor.CMI.Containers.CMIPlayerInventory;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.CondenseResult;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class uncondense implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("converted", "&eConverted &7[blocks] &eblocks into &7[items] &eitems");
	c.get("nothing", "&cThere is nothing in your inventory that can be uncondensed.");
    }

    @Override
    @CAnnotation(priority = 110, info = "&eUncondense items into smaller parts", args = "(itemName)", tab = {}, explanation = {}, regVar = { 0, 1 }, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	List<ItemStack> items = new ArrayList<ItemStack>();
	Player player = (Player) sender;
	CMIUser user = plugin.getPlayerManager().getUser(player);
	boolean everything = false;

	if (args.length > 0) {
	    CMIItemStack ul = plugin.getItemManager().getItem(args[0]);
	    if (ul != null) {
		items.add(ul.getItemStack());
	    }
	} else {
	    // Only this path sets everything, which makes the recipe search also require a reverse
	    // recipe.
	    items = user.getInventory().getItems(CMIPlayerInventory.CMIInventorySlot.MainInventory);
	    everything = true;
	}

	CondenseResult result = new CondenseResult();
	List<ItemStack> toAdd = new ArrayList<ItemStack>();
	// Because condenseStack counts every similar item in the inventory, a later stack of an
	// already converted kind finds too few items and yields null.
	for (ItemStack one : items) {
	    CondenseResult r = condenseStack(user, one, everything);
	    if (r == null)
		continue;
	    result.addImputAmount(r.getImputAmount());
	    result.addResultAmount(r.getResultAmount());
	    toAdd.addAll(r.getToAdd());
	}

	for (ItemStack one : toAdd) {
	    user.getInventory().addItem(one);
	}
	player.updateInventory();

	if (result.getResultAmount() > 0) {
	    plugin.info(this, sender, "converted", "[items]", result.getResultAmount(), "[blocks]", result.getImputAmount());
	    return true;
	} else {
	    plugin.info(this, sender, "nothing");
	    return null;
	}
    }

    /**
     * Keys use ItemStack equality, which includes the amount, so stacks of 12 and 64 of one item
     * are cached separately; null values record misses.
     */
    private HashMap<ItemStack, BasicRecipe> cache = new HashMap<ItemStack, BasicRecipe>();

    private CondenseResult condenseStack(CMIUser user, ItemStack hand, boolean everything) {

	BasicRecipe result = getPossibleCondense(hand, everything);
	if (result == null)
	    return null;

	ItemStack input = result.getInput();
	ItemStack output = result.getResult();

	int stacks = 0;
	for (ItemStack one : user.getInventory().getItems(CMIPlayerInventory.CMIInventorySlot.MainInventory)) {
	    if (one != null && one.isSimilar(hand)) {
		stacks = stacks + one.getAmount();
	    }
	}

	// With 10 similar items, input amount 4 and output amount 1: amount = 10 / 4 * 1 = 2 and amt =
	// 10 - 10 % 4 = 8, leaving 2 in the inventory.
	int amount = stacks / input.getAmount() * output.getAmount();
	int amt = stacks - stacks % input.getAmount();
	// Fewer items than one input gives 0, and nothing is removed.
	if (amt <= 0)
	    return null;

	input.setAmount(amt);
	output.setAmount(amount);

	user.getPlayer().getInventory().removeItem(input);
	user.getPlayer().updateInventory();

	CondenseResult r = new CondenseResult(amt, amount);
	r.addToAdd(output);

	return r;
    }

    private BasicRecipe getPossibleCondense(ItemStack i, boolean everything) {
	if (cache.containsKey(i))
	    return cache.get(i);

	Iterator<Recipe> it = Bukkit.getServer().recipeIterator();
	while (it.hasNext()) {
	    Recipe recipe = it.next();
	    ItemStack iss = getStack(recipe, i);
	    List<ItemStack> ps = CMI.getInstance().getRecipeManager().getIngredientsList(recipe);
	    // getStack returns the recipe result, so this needs a result of 4 or 9 items made from
	    // fewer ingredients, all similar to the item, such as one block giving 9 pieces.
	    if (iss != null && (iss.getAmount() == 4 || iss.getAmount() == 9) && iss.getAmount() > ps.size()) {
		// In everything mode the candidate also needs some recipe that makes this item from the
		// candidate's result alone.
		if (everything) {
		    boolean other = false;
		    for (Recipe one : Bukkit.getServer().getRecipesFor(i.clone())) {
			if (getStack(one, recipe.getResult()) != null) {
			    other = true;
			    break;
			}
		    }
		    if (!other)
			continue;
		}

		ItemStack input = i.clone();
		input.setAmount(1);

		BasicRecipe res = new BasicRecipe(recipe.getResult(), input);
		cache.put(i, res);
		return res;
	    }
	}

	cache.put(i, null);
	return null;
    }

    /**
     * Returns the recipe result only when every ingredient is the same item and similar to i,
     * treating durability 32767 as 0; an empty ingredient list also returns the result.
     */
    private static ItemStack getStack(Recipe recipe, ItemStack i) {

	List<ItemStack> stacks = CMI.getInstance().getRecipeManager().getIngredientsList(recipe);
	ItemStack needed = null;
	for (ItemStack one : stacks) {
	    one = one.clone();
	    if (one.getDurability() == 32767)
		one.setDurability((short) 0);
	    if (needed == null) {
		needed = one;
	    } else if (!needed.isSimilar(one)) {
		return null;
	    }
	    if (!one.isSimilar(i))
		return null;
	}
	return recipe.getResult();
    }
}
