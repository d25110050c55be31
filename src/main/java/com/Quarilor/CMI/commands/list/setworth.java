/*
 * Sets an item's sell price from a "-s:" argument, or opens the worth GUI for that item when no
 * price is given. The item comes from the first argument, unless that argument is the price flag,
 * and otherwise from the sender's main hand. When a price is given it updates the stored worth
 * entry and writes it to the worth file.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.Worth.WorthItem;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class setworth implements Cmd {

    @Override
    public void getExtra(ConfigReader cfg) {
        cfg.get("setSell", "&eSet item sell price &7[amount]");
        cfg.get("setBuy", "&eSet item buy price &7[amount]");
        cfg.get("notInUse", "&eMainly used for possible exploit detection");
        cfg.get("sellPrice", "&fSell price: &e[amount]");
        cfg.get("buyPrice", "&fBuy price: &2[amount]");
        cfg.get("exploit", "&4Possible EXPLOIT!");
        cfg.get("ingridient", "&2Ingredients");
        cfg.get("ingridients", "&7[ingridient]&f(&7[amount]&f) = &e[price]");
        cfg.get("notSet", "&eprice not set");
        cfg.get("result", "&2Crafts into &7[result]&f(&7[amount]&f)");
        cfg.get("ingridientsPrice", "&cIngredient price: &7[price]");
        cfg.get("resultPrice", "&cCan be sold for: &7[price]");
    }

    @Override
    @CAnnotation(priority = 125, info = "&eChange item worth", args = "(itemname) -s:(sellPrice)", regVar = { 0, 1, 2 }, consoleVar = 666, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        Player p = (Player) sender;
        CMIItemStack item = null;
        Double sell = null;

        // The price flag is looked for only in the first two arguments, e.g. "diamond -s:12.5" or
        // just "-s:12.5" for the held item.
        if (args.length > 0) {
            // A bad number leaves sell null, so the command opens the GUI instead of failing; if
            // args[0] throws, args[1] is never parsed.
            try {
                if (args[0].startsWith("-s:")) {
                    sell = Double.parseDouble(args[0].substring("-s:".length(), args[0].length()));
                }
                if (args.length >= 2 && args[1].startsWith("-s:")) {
                    sell = Double.parseDouble(args[1].substring("-s:".length(), args[1].length()));
                }
            } catch (Exception e) {
            }
            if (!args[0].startsWith("-s:")) {
                item = plugin.getItemManager().getItem(args[0]);
            }
        }

        // Covers both no arguments and an item name that didn't resolve, by falling back to the
        // held item.
        if (item == null) {
            item = plugin.getItemManager().getItem(plugin.getNMS().getItemInMainHand(p));
        }

        if (item == null || item.getType().equals(Material.AIR)) {
            return false;
        }

        if (sell != null) {
            WorthItem i = plugin.getWorthManager().getWorth(item.getItemStack());
            // An item with no worth entry gets a new one, so a price can be set the first time.
            if (i == null) {
                i = new WorthItem(item.getItemStack());
            }
            i.setSellPrice(sell);
            // Persists only this item's entry; the command returns right after the change, so the
            // GUI does not open.
            CMI.getInstance().getWorthManager().updatePriceInFile(i);
            plugin.info(this, p, "setSell", "[amount]", sell);
            return true;
        }

        plugin.getWorthManager().openWorthGui(p, item);

        return true;
    }
}
