/*
 * Resolves a warp and teleports the target player to it, or lists the available warps when no warp
 * name is given. Warp and player name are read by position, while -s and -p:<page> are picked up
 * from any position. getExtra declares the message keys and their default texts, which perform
 * later reads through info and getIM. A teleport first passes the blacklisted-items check, a
 * loaded-world check and a cancellable CMIPlayerWarpEvent. A listing is shown either as clickable
 * chat lines, ten per page, or as a GUI when the warp manager enables it.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.Sounds.CMISoundPreset;
import com.Quarilor.CMI.Modules.Warps.CmiWarp;
import com.Quarilor.CMI.Modules.tp.Teleportations;
import com.Quarilor.CMI.Modules.tp.TpManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.events.CMIPlayerWarpEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class warp implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("list", "&eWarps: &6");
        config.get("click", "&eClick to teleport to &6[warp]");
        config.get("teleported", "&eTeleported to warp: &6[warp]");
        config.get("noWarps", "&cThere is no saved warps");
        config.get("autoLoreName", "&7[warpName]");

        // autoLoreFormat takes a list value, so its default is built as a list of lines rather
        // than a single string.
        List<String> lore = new ArrayList<String>();
        lore.add("&7[worldName]");
        lore.add("&e[x]:[y]:[z]");
        lore.add("[creator]");

        config.get("autoLoreFormat", lore);

        config.get("creator", "&eCreator: &6[creator]");

        config.get("noWarpByName", "&cThere is no warps by this name");
        config.get("noAccess", "&cNo access to this warp");

        config.get("guiTitle", "&6Warps");
        // The pageTitles default holds three entries.
        List<String> list = new ArrayList<String>();
        list.add("&2Warps 1");
        list.add("&8Warps 2");
        list.add("&0Warps 3");
        config.get("pageTitles", list);

    }

    @Override
    @CAnnotation(priority = 115, info = "&eTeleports to warp location", args = "(warpName) (playerName) (-s)", tab = {
            "warps", "playername" }, explanation = {}, regVar = { 0, 1, 2, 3 },
            consoleVar = { 2, 3 }, others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        String warpName = null;
        // A first argument starting with -p is the page flag and not a warp name, so /warp -p:2
        // lists page 2 instead of looking up a warp called -p:2.
        if (args.length > 0 && !args[0].startsWith("-p")) {
            warpName = args[0];
        }
        String playerName = null;

        if (args.length > 1 && !args[1].startsWith("-p")) {
            playerName = args[1];
        }

        Integer page = null;
        boolean silent = false;
        // Flags are scanned over every argument. -s only counts when the sender has the silent
        // permission. A -p: value that does not parse as an integer is ignored and leaves page
        // null.
        for (String a : args) {
            if (a.equalsIgnoreCase("-s") && PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
                silent = true;
            if (a.startsWith("-p:")) {
                try {
                    page = Integer.parseInt(a.substring("-p:".length()));
                } catch (Exception e) {
                }
            }
        }

        // getTarget picks whom the command acts on; a null result ends the command with a null
        // return.
        Player player = plugin.getTarget(sender, playerName, this);
        if (player == null) {
            return null;
        }

        // For a non-player sender, the player-aware lookup is replaced by the lookup by name
        // alone.
        CmiWarp warp = plugin.getWarpManager().getWarp(player, warpName);

        if (!(sender instanceof Player))
            warp = plugin.getWarpManager().getWarp(warpName);

        // A name that resolves to nothing is an error. A null warp means "show the list" only when
        // no name was given.
        if (warp == null && warpName != null) {
            plugin.info(this, sender, "noWarpByName");
            return null;
        }

        if (warp == null) {
            // Listing needs its own permission; without it the command returns null with no
            // message.
            if (!PermissionsManager.CMIPerm.command_warp_showlist.hasPermission(sender))
                return null;

            List<CmiWarp> warps = new ArrayList<CmiWarp>();

            // The page defaults to 1 when no valid -p: flag was given.
            if (page == null)
                page = 1;

            // In GUI mode the manager is asked for one page of warps. Otherwise the full list is
            // fetched and paged locally through PageInfo below.
            if (sender instanceof Player && plugin.getWarpManager().isWarpGUI()) {
                warps = plugin.getWarpManager().getWarps(player, page);
            } else {
                warps = plugin.getWarpManager().getWarps(player);
            }

            if (warps.isEmpty()) {
                plugin.info(this, sender, "noWarps");
                return true;
            }

            if (!(sender instanceof Player) || !plugin.getWarpManager().isWarpGUI()) {

                // Ten entries per page. Each entry is checked against pi before output, so only
                // entries on the requested page are sent.
                PageInfo pi = new PageInfo(10, warps.size(), page);

                for (CmiWarp one : warps) {
                    if (pi.isContinue())
                        continue;
                    if (pi.isBreak()) {
                        break;
                    }

                    try {
                        RawMessage rm = new RawMessage();

                        // The creator suffix is added only when creators are shown and the warp
                        // has one. It is appended to both the line and its hover text.
                        String creator = "";
                        if (plugin.getWarpManager().isWarpShowCreator() && one.getCreator() != null) {
                            creator = " " + plugin.getIM("warp", "creator", "[creator]", one.getCreatorName());
                        }

                        // The click action runs cmi warp with this warp and the target player's
                        // name, so clicking teleports the same player that the list was built for.
                        rm.add(plugin.getMsg(LC.warp_list, "[pos]", pi.getPositionForOutput(), "[warpName]",
                                one.getName(), "[worldName]", one.getLoc().getWorld().getName(), "[x]",
                                one.getLoc().getBlockX(), "[y]", one.getLoc().getBlockY(), "[z]",
                                one.getLoc().getBlockZ()) + creator,
                                plugin.getIM(this, "click", "[warp]", one.getName()) + creator,
                                "cmi warp " + one.getName() + " " + player.getName());
                        rm.show(sender);
                    } catch (NullPointerException e) {
                        plugin.consoleMessage(
                                "Failed to show warp information (" + one.getName() + ") remove it or fix possible issues throw warps file");
                    }

                }

                // The pagination controls use the command label plus this class name and the -p:
                // prefix, matching the flag parsed above.
                plugin.ShowPagination(sender, pi,
                        plugin.getCommandManager().getLabel() + " " + getClass().getSimpleName(), "-p:");
            } else {
                if (sender instanceof Player) {
                    Player p = (Player) sender;
                    // GUI mode opens the inventory and returns null instead of true.
                    CMIGui gui = plugin.getWarpManager().generateGUI(p, warps);
                    plugin.getGUIManager().openGui(gui);
                    return null;
                }
            }
            return true;
        }

        if (plugin.getUtilManager().haveBlackListedItems(player, TpManager.TpAction.warp))
            return null;

        // A warp with no location, or whose world is not loaded, cannot be used.
        if (warp.getLoc() == null || warp.getLoc().getWorld() == null) {
            plugin.sendMessage(sender, LC.info_worldDontExist);
            return null;
        }

        // Listeners may cancel the event or swap the warp, so from here on the warp taken from the
        // event is used, not the one looked up.
        CMIPlayerWarpEvent ev = new CMIPlayerWarpEvent(player, warp, sender);
        Bukkit.getPluginManager().callEvent(ev);
        if (ev.isCancelled())
            return null;

        CmiWarp a = ev.getWarp();
        if (a == null)
            return null;

        // A failed teleport returns null before the sound and the confirmation message.
        if (!plugin.getTeleportations().teleport(ev.getCommandSender(), player, a.getLocIncRand(), true, Teleportations.TeleportType.Warp))
            return null;
        // Silent mode skips both the sound and the message to the teleported player.
        if (!silent) {
            CMISoundPreset.TeleportWarp.play(player);
            plugin.info(this, player, "teleported", "[warp]", a.getName());
        }
        return true;
    }

}
