/*
 * Gives an item to the sender by forwarding the whole argument list to the give command, with the
 * sender's own name put in front. All parsing of the item name, amount and extras such as
 * enchantments, lore and placeholders happens in give. This class keeps only its own help text and
 * aliases.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;

public class item implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
    }

    @Override
    @CAnnotation(info = "&eGive item to yourself", args = "[itemname] (amount)", tab = "itemname", others = false, regVar = -100, consoleVar = -100, customAlias = "i", explanation = {
							    "Name and lore supports placeholders", "Example: /give stone", "/give stone 5 n Stonehenge", "/give stick e knockback:1",
							    "/give sponge l Got_item_on:_%date/YY/MM/dd-HH:mm:ss%", "/cmi give sponge 1 e Knockback:%rand/1-5%",
							    "/cmi give sponge %rand/1-10%", "/give sponge a maxhealth:5:mainhand", "/give diamond_sword unbreakable", "/give mob_spawner:creeper",
							    "/give minecraft:diamond_helmet 1 0 {ench:[{id:0,lvl:100},{id:2,lvl:100},{id:34,lvl:100}]}" })
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	// Delegates to the give command with the sender as the target
	plugin.getCommandManager().performCMICommand(sender, give.class, sender.getName() + " " + plugin.getUtilManager().arrayToString(args));
	// Returns true whatever the give command did with the arguments.
	return true;
    }

}
