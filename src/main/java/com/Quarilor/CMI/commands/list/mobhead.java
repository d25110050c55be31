/*
 * Hands out mob heads, either through a paged GUI listing every configured head or directly into a
 * player's inventory. With no arguments or a -p:N argument, the sender gets a chest GUI in which
 * each head shows its base, personal and head-specific drop chances plus any criteria. Clicking a
 * head adds a copy to the viewer's inventory. Otherwise the arguments are scanned for an entry
 * number, a mob type, the -s flag and a target name. The chosen head is then added to that
 * target's inventory.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIEntityType;
import com.Quarilor.CMI.Modules.CmiItems.CMIItemStack;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.PlayerCombat.CMIEntitySubType;
import com.Quarilor.CMI.Modules.PlayerCombat.EntityHeadDrop;
import com.Quarilor.CMI.Modules.PlayerCombat.MobHeadInfo;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.HashMap;
import java.util.Map.Entry;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class mobhead implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("got", "&eGot &6[type] &emob head");
	c.get("base", "&7Base drop chance: &f[chance]%");
	c.get("personal", "&7Drop chance for you: &f[chance]%");
	c.get("headSpecific", "&7Head specific drop chance: &f[chance]%");

	c.get("criteria", "&7Criteria: &f[criteria]%");
    }
    
    @Override
    @CAnnotation(
        priority = 250, info = "&eGet mob head", 
        args = "[mobType] (entryNumber) (playerName) (-s)", 
        tab = { "mobtype", "playername" }, 
        explanation = {}, 
        regVar = {0, 1, 2, 3, 4, 5}, 
        consoleVar = {2, 3, 4}, 
        others = true)

    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        // -p:N selects page N; a non-numeric value after the prefix returns false.
        if (args.length == 0 || args[0].startsWith("-p:")) {
            int page = 1;

            if (args.length > 0) {
                try {
                    page = Integer.parseInt(args[0].substring("-p:".length()));
                } catch (Exception e) {
                    return false;
                }
            }

            Player player = (Player) sender;
            CMIGui gui = new CMIGui(player);

            HashMap<EntityType, EntityHeadDrop> mobs = plugin.getPlayerCombatManager().getEntityHeadDropChance();

            int total = 0;
            for (Entry<EntityType, EntityHeadDrop> entry : mobs.entrySet()) {
                total += entry.getValue().getHeads().size();
            }

            CMIUser user = plugin.getPlayerManager().getUser(player);

            // The page size drops from 54 to 45 once the heads exceed one full chest; for example,
            // 60 heads give 45 per page.
            PageInfo pi = new PageInfo(total > 54 ? 45 : 54, total, page);

            mobLoop: for (Entry<EntityType, EntityHeadDrop> entry : mobs.entrySet()) {
                for (Entry<String, Double> head : entry.getValue().getHeads().entrySet()) {
                    // PageInfo decides for each head whether to skip it or to end both loops
                    // through the labelled break, so only heads within the requested page become
                    // buttons.
                    if (pi.isContinue()) {
                        continue;
                    }
                    if (pi.isBreak()) {
                        break mobLoop;
                    }

                    // headItem is kept without the lore added below, so each click gives a fresh
                    // clone of the plain head.
                    final ItemStack headItem = entry.getValue().getType().getHead(head.getKey());
                    CMIItemStack rw = new CMIItemStack(headItem.clone());

                    rw.addLore(plugin.getIM(this, "base", "[chance]", plugin.getPlayerCombatManager().getEntityDropHeadPercentage(entry.getKey())));

                    rw.addLore(plugin.getIM(this, "personal", "[chance]", user.getEntityHeadDropChance(entry.getKey(), true)));

                    rw.addLore(plugin.getIM(this, "headSpecific", "[chance]", head.getValue()));

                    MobHeadInfo hi = entry.getValue().getType().getHeadTexturesMap().get(head.getKey());
                    if (!hi.getCriterias().isEmpty()) {
                        // Criteria are joined with commas, each with its first letter upper-cased.
                        String criteria = "";
                        for (CMIEntitySubType one : hi.getCriterias()) {
                            if (!criteria.isEmpty()) {
                                criteria += ", ";
                            }
                            criteria += CMI.getInstance().getUtilManager().firstToUpperCase(one.toString());
                        }

                        rw.addLore(plugin.getIM(this, "criteria", "[criteria]", criteria));
                    }

                    gui.addButton(new CMIGuiButton(rw.getItemStack().clone()) {
                        @Override
                        public void click(GUIManager.GUIClickType click) {
                            // Every click type gives the head, and it goes to the viewer's own
                            // inventory.
                            user.getInventory().addItem(headItem.clone());
                        }
                    });

                }
            }
            gui.addPagination(pi, plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName(), "-p:");
            gui.fillEmptyButtons();
            gui.open();
            user.getPlayer().updateInventory();
            return true;
        }
        
        CMIEntityType type = null;
        String targetName = null;

        int silent = 0;

        Integer specific = null;

        for (String arg : args) {
            // Only the first integer argument is taken as the entry number; later integers fall
            // through to the type and name checks.
            if (specific == null) {
                try {
                    specific = Integer.parseInt(arg);
                    continue;
                } catch (Exception e) {
                }
            }

            // The first argument matching a mob type becomes the type. Any other unmatched word,
            // except -s, becomes the target name, so the last one wins.
            if (type == null) {
                type = CMIEntityType.getByName(arg);
                if (type != null)
                    continue;
            }

            switch (arg.toLowerCase()) {
            case "-s":
                if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
                    silent = 1;
                break;
            default:
                targetName = arg;
                break;
            }

        }

        // The target is resolved before the type is checked, so an unresolved target ends the
        // command before any type error is shown.
        CMIUser tt = plugin.getUser(sender, targetName, this);

        if (tt == null)
            return null;

        if (type == null) {
            plugin.sendMessage(sender, LC.info_cantDetermineMobType, "[type]", args[0]);
            return null;
        }

        // specific stays null when no number was given and is passed on as is.
        ItemStack item = type.getHead(specific);

        // A missing head returns false without any message.
        if (item == null)
            return false;

        // -s only silences the receiver's message; the head is given either way.
        if (silent == 0)
            plugin.info(this, tt, "got", "[type]", type.getName());
        tt.getInventory().addItem(item);
        return true;
    }

}
