/*
 * Shows and edits the gamerules of one world through a GUI, with one page per loaded world. The
 * arguments pick the page, and optionally a rule and a new value. The value is stored only when it
 * has the same inferred kind (boolean, integer or text) as the current one. Each rule becomes a
 * coloured wool button. Clicking it re-runs this command silently with a flipped or repeated value
 * and the same page, then runs it again to reopen that page.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class gamerule implements Cmd {
    @Override
    public void getExtra(ConfigReader cfg) {
    }

    private enum type {
	BOOLEAN, INTEGER, STRING;
    }

    @Override
    @CAnnotation(info = "&eManage gamerules",
                 regVar = { 0, 1, 2, 3 },
                 consoleVar = 666,
                 others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Player player = ((Player) sender);
	CMIGui gui = new CMIGui(player);

	World w = null;
	Integer page = null;
	String rule = null;
	String value = null;

	// "-p:N" sets the page. A "-p:" argument that does not parse falls through and is used as a
	// rule or value. The first other argument is the rule, and later ones overwrite the value.
	for (String one : args) {
	    if (one.startsWith("-p:")) {
		try {
		    page = Integer.parseInt(one.substring(3));
		    continue;
		} catch (Exception e) {
		}
	    }

	    if (rule == null)
		rule = one;
	    else
		value = one;
	}

	// The page is a 1-based index into the loaded worlds; anything out of range or missing falls
	// back to the first world and page 1.
	if (page != null && Bukkit.getWorlds().size() >= page && page > 0)
	    w = Bukkit.getWorlds().get(page - 1);

	if (page == null)
	    page = 1;

	if (w == null) {
	    w = Bukkit.getWorlds().get(0);
	    page = 1;
	}

	if (rule != null && value != null) {
	    String v = w.getGameRuleValue(rule);
	    if (v == null)
		return null;

	    type t = type.STRING;

	    if (v.equalsIgnoreCase("true"))
		t = type.BOOLEAN;

	    if (v.equalsIgnoreCase("false"))
		t = type.BOOLEAN;

	    // The integer check runs after the boolean checks, so a numeric value is always typed
	    // INTEGER.
	    try {
		Integer.parseInt(v);
		t = type.INTEGER;
	    } catch (Exception e) {
	    }

	    type t2 = type.STRING;

	    if (value.equalsIgnoreCase("true"))
		t2 = type.BOOLEAN;

	    if (value.equalsIgnoreCase("false"))
		t2 = type.BOOLEAN;

	    try {
		Integer.parseInt(value);
		t2 = type.INTEGER;
	    } catch (Exception e) {
	    }

	    // Values of a different kind are ignored, e.g. rule "true" with input "false" is set, but
	    // input "5" for that rule is not.
	    if (t.equals(t2))
		w.setGameRuleValue(rule, value);
	}

	gui.setTitle(w.getName());

	for (String one : w.getGameRules()) {
	    String v = w.getGameRuleValue(one);

	    type t = type.STRING;

	    if (v.equalsIgnoreCase("true"))
		t = type.BOOLEAN;

	    if (v.equalsIgnoreCase("false"))
		t = type.BOOLEAN;

	    try {
		Integer.parseInt(v);
		t = type.INTEGER;
	    } catch (Exception e) {
	    }

	    Boolean en = false;
	    int woolType = 0;

	    switch (t) {
	    case BOOLEAN:
		if (v.equalsIgnoreCase("true")) {
		    woolType = 13;
		    en = true;
		}
		if (v.equalsIgnoreCase("false"))
		    woolType = 14;
		break;
	    case INTEGER:
		woolType = 2;
		break;
	    case STRING:
		woolType = 3;
		break;
	    default:
		break;
	    }

	    ItemStack is = CMIMaterial.WHITE_WOOL.newItemStack();
	    // Green marks true, red false, blue integer and pink text values.
	    switch (woolType) {

	    case 13:
		is = CMIMaterial.GREEN_WOOL.newItemStack();
		break;
	    case 14:
		is = CMIMaterial.RED_WOOL.newItemStack();
		break;
	    case 2:
		is = CMIMaterial.BLUE_WOOL.newItemStack();
		break;
	    case 3:
		is = CMIMaterial.PINK_WOOL.newItemStack();
		break;
	    }

	    CMIGuiButton b = new CMIGuiButton(is);
	    b.setName("&r&f" + one);
	    b.addLore("&7" + w.getGameRuleValue(one));
	    // For a boolean rule the click sends the opposite value. For other rules it resends the
	    // current value, which leaves the rule unchanged but keeps the same page.
	    b.addCommand(plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + one + " " + (t.equals(type.BOOLEAN) ? !en : v) + " -p:" + page, Util.CommandType.silent);
	    b.addCommand(plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " -p:" + page);

	    gui.addButton(b);
	}

	// The page count equals the number of loaded worlds, matching the page-to-world index used
	// above.
	gui.addPagination(new PageInfo(1, Bukkit.getWorlds().size(), page), this, "-p:");
	gui.open();
	return true;
    }
}
