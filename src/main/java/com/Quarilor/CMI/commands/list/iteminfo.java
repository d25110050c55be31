/*
 * Prints details of the item a player holds in the main hand: numeric id with data suffix, real,
 * Bukkit and Mojang names, the entity type for spawn eggs and spawners, and remaining durability.
 * When no name is given, the target is left to getTarget. The report is framed by splitter lines.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIEntityType;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class iteminfo implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
	config.get("id", " &eId: &6[id][data]");
	config.get("realName", " &eReal Name: &6[name]");
	config.get("bukkitName", " &eBukkit Name: &6[name]");
	config.get("mojangName", " &eMojang Name: &6[name]");
	config.get("entityType", " &eEntity Type: &6[type]");
	config.get("durability", " &eDurability: &6[current]&e/&6[max]");
    }

    @Override
    @CAnnotation(priority = 47, info = "&eShow item information", args = "(playerName)", tab = "playername", regVar = { 0, 1, 2 }, consoleVar = 1, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	String target = null;
	// Only the first argument is used as the target name, and later ones are ignored.
	for (String one : args) {
	    if (target == null)
		target = one;
	}

	Player player = plugin.getTarget(sender, target, this);

	if (player == null)
	    return null;

	ItemStack item = plugin.getNMS().getItemInMainHand(player);

	CMIMaterial mat = CMIMaterial.get(item);

	CMIItemStack cis = new CMIItemStack(item);

	// A data value of zero adds nothing; otherwise ":<data>" follows the id, e.g. data 3 prints
	// the id followed by ":3".
	String dt = mat.getData() != 0 ? ":" + mat.getData() : "";

	plugin.sendMessage(sender, LC.info_Spliter);
	plugin.info(this, sender, "id", "[id]", mat.getId(), "[data]", dt);

	plugin.info(this, sender, "realName", "[name]", mat.getName());

	plugin.info(this, sender, "bukkitName", "[name]", mat.getBukkitName());

	plugin.info(this, sender, "mojangName", "[name]", mat.getMojangName());

	// The entity type is read from the CMIItemStack wrapper only for monster eggs and spawners.
	if (mat.isMonsterEgg() || mat == CMIMaterial.SPAWNER)
	    plugin.info(this, sender, "entityType", "[type]", CMIEntityType.getByType(cis.getEntityType()).getName());

	// Items with a max durability of 0 skip this line. Remaining durability is max minus damage,
	// e.g. max 250 and damage 40 show 210/250.
	if (item.getType().getMaxDurability() > 0) {
	    plugin.info(this, sender, "durability", "[current]", (item.getType().getMaxDurability() - item.getDurability()), "[max]", item.getType().getMaxDurability());
	}

	plugin.sendMessage(sender, LC.info_Spliter);

	return true;
    }

}
