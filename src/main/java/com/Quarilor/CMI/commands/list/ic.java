/*
 * Implements the interactive-command admin command: one perform method picks a branch from the
 * arguments and either changes a CMIInteractiveCommand held by the plugin's interactive command
 * manager or prints clickable chat screens. Each button runs another "cmi ic ..." line that comes
 * back into perform, so the screens and the edits form a loop through the same method. Most edits
 * end with the manager's save and then re-run the listing or editor screen for the same name, so
 * the player sees the result at once. getExtra supplies the default locale texts that the getIM
 * and getIML lookups with this read back.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.InteractiveCommand.CMIInteractiveCommand;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.ListEditor;
import com.Quarilor.CMI.utils.Util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class ic implements Cmd {

    /**
     * Each call pairs a locale key with its default text, and perform reads the same keys back
     * through getIM or getIML. Bracketed tokens such as [name], [type], [place] and [permission]
     * are the placeholders that those lookups replace with the values passed after the key.
     * ListHover is the only default given as a list of lines; it is read with getIML and joined by
     * listToString for block and entity hovers.
     */
    @Override
    public void getExtra(ConfigReader cfg) {
        cfg.get("titleC", " &e--- &6[name] ");
        cfg.get("titleB", "&e[type] &e---");

        cfg.get("public", " &2[Public]");
        cfg.get("notPublic", " &7[NotPublic]");

        cfg.get("reqPerm", " &2[ReqPerm]");
        cfg.get("noPerm", " &7[ReqPerm]");

        cfg.get("permHover", " &eRequires &7[permission] &epermission to place this sign");

        cfg.get("editSign", " &e[EditSignLines]");

        cfg.get("publicHover", "&eChange public status. \nSigns top line &7[ic:[name]]");
        cfg.get("createdPublic", "&eCreated new interactive sign");

        cfg.get("list", "&e[place]. &6[name]");
        cfg.get("listType", " &e[type]    ");

        cfg.get("editCommands", "&eEdit commands");
        cfg.get("editBlocks", " &eEdit blocks");

        cfg.get("addBlock", "&eAdd block you are looking at");
        cfg.get("addEntity", " &eAdd entity you are looking at");
        cfg.get("manageCommands", "&eSwitch to command editor");
        cfg.get("manageBlockEnt", "&eSwitch to block/entity editor");

        cfg.get("locList", "&e[place]. &6[type]   ");
        cfg.get("entList", "&e[place]. &6[type]   ");

        cfg.get("ListHover", Arrays.asList("&eWorld: &6[world]", "&eX:[x] &6Y:[y] &eZ:[z]"));
        cfg.get("notPublicIc", "&cYou cant use this, its not public");

        cfg.get("noCommandBlocks", "&eThere are no interactive commands");
        cfg.get("commandList", " &e[command]  ");

        cfg.get("block", "(Block)");
        cfg.get("entity", "(Entity)");
        cfg.get("both", "(Both)");
        cfg.get("none", "(None)");

        cfg.get("addedNew", "&eAdded new block/entity for &6[name]");
        cfg.get("dontExist", "&cInteractive command dont exist by this name");
        cfg.get("exists", "&cInteractive command with this name already exists");
        cfg.get("blockExist", "&cThis block is already being used by &e[name]");
        cfg.get("entityExist", "&cThis entity is already being used by &e[name]");

        cfg.get("cantUsePlayer", "&cYou cant use regular player as command entity");

        cfg.get("addInfo", "&eEnter new command. Type &6cancel &eto cancel");
        cfg.get("addInformationHover", "&eGlobal variables supported as of sender category \n&eTo include delay in commands: \n&edelay! 5 \n&eAdditional variables can be used to insert variables by their place \n&e$1 will take provided variable by new command and will place in that place \n&e$1- takes all variables from this point and inserts into original commands");
        cfg.get("editInfo", "&eClick to paste old text. Type &6cancel &eto cancel action. Type &6remove &eto remove line");

    }

    @Override
    @CAnnotation(info = "&eCreate interactive command", args = "(new) (name)", tab = "newentity%%newblock", regVar = -600, consoleVar = 666, modules = "interactivecommands", others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        // Holds the simple class name, "ic". Every clickable follow-up is built as "cmi " + cmd +
        // ..., so those buttons lead back into this same method.
        String cmd = this.getClass().getSimpleName();

        // The cast is done for every branch, because targeting, particle lines and the chat editor
        // all need a Player.
        Player player = (Player) sender;

        // Stays null when no -p: argument is given or when its number does not parse. Later
        // branches treat null as "no page asked" and default it to 1 only where they paginate.
        Integer page = null;

        // Optional page argument in the form -p:<number>
        for (String a : args) {
            // Scans every argument, so the page flag may sit anywhere. If several parse, the last
            // one wins, e.g. "-p:2 -p:3" gives 3.
            if (a.startsWith("-p:")) {
                try {
                    page = Integer.parseInt(a.replace("-p:", ""));
                } catch (Exception e) {
                }
            }
        }

        // Creating a name that is already taken only prints the exists message. Otherwise the new
        // entry is registered with the manager, and listcb is then run for it so the block and
        // entity editor opens straight away.
        if (args.length == 2 && args[0].equalsIgnoreCase("new")) {
            String name = args[1];

            CMIInteractiveCommand ic = plugin.getInteractiveCommandManager().getByName(name);
            if (ic != null) {
                plugin.info(this, sender, "exists");
                return true;
            }

            ic = new CMIInteractiveCommand(name);
            plugin.getInteractiveCommandManager().addInteractiveCommand(ic);
            plugin.performCommand(sender, "cmi " + cmd + " listcb " + name);
            return true;

        }

        // Adds the block or entity the player is looking at to an existing entry. Both types end
        // at the shared addedNew message, the re-registration and the save below.
        if (args.length == 2 && (args[0].equalsIgnoreCase("addentity") || args[0].equalsIgnoreCase("addblock"))) {
            String name = args[1];
            CMIInteractiveCommand ic = plugin.getInteractiveCommandManager().getByName(name);

            if (ic == null) {
                plugin.info(this, sender, "dontExist");
                return true;
            }

            if (args[0].equalsIgnoreCase("addblock")) {

                // Asks for the block the player is looking at, passing 5 as the range. A null or
                // air result adds nothing in this branch.
                Block tb = plugin.getUtilManager().getTargetBlock(player, 5);

                if (tb != null && !tb.getType().equals(Material.AIR)) {

                    // Each block location may belong to one entry only. The manager's location
                    // lookup finds a current owner, and the player is told its name instead of the
                    // block being added.
                    CMIInteractiveCommand intCmd = plugin.getInteractiveCommandManager().getByLoc(tb.getLocation());
                    if (intCmd != null) {
                        plugin.info(this, sender, "blockExist", "[name]", intCmd.getName());
                        return true;
                    }
                    // Draws a particle line from about eye height to the block centre (+0.5 on
                    // each axis), shown only to this player, to mark which block was taken.
                    plugin.getParticleManager().drawLine(
                            player.getLocation().clone().add(0, 1.5D, 0),
                            tb.getLocation().clone().add(0.5, 0.5, 0.5),
                            plugin.getConfigManager().getPointDefaultParticle(), false, player);

                    ic.addLoc(tb.getLocation());
                }
            }
            if (args[0].equalsIgnoreCase("addentity")) {

                Entity en = plugin.getUtilManager().getTargetEntity(player);

                if (en == null) {
                    plugin.sendMessage(sender, LC.info_lookAtEntity);
                    return true;
                }

                // Real players are refused, with a false return. A Player entity that carries NPC
                // metadata is let through so that NPCs can be bound.
                if (en instanceof Player) {
                    if (!((Player) en).hasMetadata("NPC")) {
                        plugin.info(this, sender, "cantUsePlayer");
                        return false;
                    }
                }

                // The same one-owner rule as for blocks, checked by the entity's UUID.
                CMIInteractiveCommand intCmd = plugin.getInteractiveCommandManager().getByUUID(en.getUniqueId());
                if (intCmd != null) {
                    plugin.info(this, sender, "entityExist", "[name]", intCmd.getName());
                    return true;
                }

                // The Citizens id is looked up only when Citizens is enabled and the entity has
                // NPC metadata. In every other case null is stored next to the UUID.
                Integer npc = null;
                if (plugin.isCitizensEnabled() && en.hasMetadata("NPC")) {
                    npc = plugin.getCitizensManager().getEntityId(en);
                }

                ic.addUUID(en.getUniqueId(), npc);

                plugin.getParticleManager().drawLine(player.getLocation().clone().add(0, 1.5D, 0), en.getLocation(),
                        plugin.getConfigManager().getPointDefaultParticle(), false, player);
            }

            plugin.info(this, sender, "addedNew", "[name]", ic.getName());

            // Registers the entry with the manager again after it changed, then saves, so the new
            // block or entity is written out.
            plugin.getInteractiveCommandManager().addInteractiveCommand(ic);
            plugin.getInteractiveCommandManager().save();
            return true;
        }

        // Accepts "listcb <name>", or "listcb <name> -p:N" with a page number that parsed. With
        // three arguments and no valid page flag, this branch is skipped.
        if ((args.length == 2 && args[0].equalsIgnoreCase("listcb")) || (args.length == 3 && args[0].equalsIgnoreCase("listcb") && page != null)) {
            String name = args[1];
            CMIInteractiveCommand ic = plugin.getInteractiveCommandManager().getByName(name);

            if (ic == null) {
                plugin.info(this, sender, "dontExist");
                return true;
            }

            int count = 0;

            RawMessage rm = new RawMessage();
            // The header is one combined line of five clickable parts. The name opens the command
            // editor, the type reopens this screen, and the next two toggle public and
            // permission-required. The last one opens the sign-line editor.
            rm.add(plugin.getIM(this, "titleC", "[name]", ic.getName()), plugin.getIM(this, "editCommands"), "cmi " + cmd + " commands " + ic.getName());
            rm.add(plugin.getIM(this, "titleB", "[type]", getType(ic)), plugin.getIM(this, "editBlocks"), "cmi " + cmd + " listcb " + ic.getName());
            rm.add(ic.isPublic() ? plugin.getIM(this, "public") : plugin.getIM(this, "notPublic"), plugin.getIM(this, "publicHover", "[name]", ic.getName()), "cmi " + cmd + " changepublic " + ic.getName());
            // When a permission is required, its hover shows the interactivesign permission built
            // from the entry's name. Otherwise it shows the generic click hint.
            rm.add(ic.isSignRequiresPerm() ? plugin.getIM(this, "reqPerm") : plugin.getIM(this, "noPerm"),
                    ic.isSignRequiresPerm() ? plugin.getIM(this, "permHover", "[permission]", PermissionsManager.CMIPerm.interactivesign_$1.getPermission(ic.getName())) : plugin.getMsg(LC.info_Click), "cmi " + cmd + " changepermreq " + ic.getName());
            rm.add(plugin.getIM(this, "editSign"), plugin.getMsg(LC.modify_editSymbolHover, "[text]", ic.getName()), "cmi " + cmd + " signlines " + ic.getName());
            rm.combine().show(sender);

            if (page == null) {
                page = 1;
            }

            // Blocks and entities share one pager of 10 rows. The total is the size of the
            // location list plus the size of the UUID map, and blocks are walked first, then
            // entities.
            PageInfo pi = new PageInfo(10, ic.getLocList().size() + ic.getUUIDMap().size(), page);

            for (Location loc : ic.getLocList()) {

                if (pi.isBreak()) {
                    break;
                }
                // The page check runs before the air check. A location whose block is now air is
                // still counted in the total above but prints no row.
                if (!pi.isEntryOk())
                    continue;
                Block bk = loc.getBlock();
                if (bk == null || bk.getType().equals(Material.AIR))
                    continue;

                RawMessage rmm = new RawMessage();
                // count numbers only the rows actually printed and is carried on into the entity
                // loop. So with three blocks shown, the first entity row is labelled 4. Clicking
                // the row runs "cmi point" at the block centre.
                rmm.add(plugin.getIM(this, "locList", "[type]", bk.getType(), "[place]", count + 1), plugin.getUtilManager().listToString(plugin.getIML(this, "ListHover", "[world]", loc.getWorld().getName(), "[x]", loc.getBlockX(), "[y]", loc.getBlockY(), "[z]", loc.getBlockZ())),
                        "cmi point " + plugin.getPlayerManager().convertLocToString(bk.getLocation().clone().add(0.5, 0.5, 0.5)));
                // The delete button for a block carries its pager position minus one as the index.
                // The 4-argument delete handler reads that index against the location list.
                rmm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", bk.getType()), "cmi " + cmd + " " + ic.getName() + " delete block " + (pi.getPositionForOutput() - 1));
                rmm.show(sender);

                count++;
            }
            // Starts at -1 and is raised before any check, so the first map entry gets 0. It
            // counts every entry, including ones skipped as off-page or dead. That matches the
            // counter the entity delete handler uses when it walks the same map.
            int entCount = -1;
            for (Map.Entry<UUID, Integer> entry : ic.getUUIDMap().entrySet()) {

                entCount++;

                if (pi.isBreak()) {
                    break;
                }
                if (!pi.isEntryOk())
                    continue;

                // Entities the manager cannot resolve, or that are dead, are skipped. Their slot
                // still advances entCount, so later delete indexes keep matching map order.
                Entity en = plugin.getInteractiveCommandManager().getEntityByUUID(entry.getKey());

                if (en == null || en.isDead())
                    continue;

                RawMessage rmm = new RawMessage();
                Location loc = en.getLocation();

                rmm.add(plugin.getIM(this, "entList", "[type]", en.getType(), "[place]", count + 1), plugin.getUtilManager().listToString(plugin.getIML(this, "ListHover", "[world]", loc.getWorld().getName(), "[x]", loc.getBlockX(), "[y]", loc.getBlockY(), "[z]", loc.getBlockZ())),
                        "cmi point " + plugin.getPlayerManager().convertLocToString(en.getLocation()));

                // Entities with NPC metadata get a plain NPC tag before their delete button.
                if (en.hasMetadata("NPC"))
                    rmm.add("NPC");

                rmm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", en.getType()), "cmi " + cmd + " " + ic.getName() + " delete entity " + (entCount));
                rmm.show(sender);
                count++;
            }

            // The footer offers add-block, add-entity and a jump to the command editor, each
            // running the matching subcommand for this name.
            RawMessage rmm = new RawMessage();
            rmm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getIM(this, "addBlock"), "cmi " + cmd + " addblock " + ic.getName());
            rmm.add("   ");
            rmm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getIM(this, "addEntity"), "cmi " + cmd + " addentity " + ic.getName());
            rmm.add("   ");
            rmm.add(plugin.getMsg(LC.modify_extraEditSymbol), plugin.getIM(this, "manageCommands"), "cmi " + cmd + " commands " + ic.getName());
            rmm.combine().show(sender);

            // The pagination buttons rebuild this listcb command and append the -p: flag with the
            // target page.
            plugin.ShowPagination(sender, pi, "cmi " + this.getClass().getSimpleName() + " listcb " + ic.getName(), "-p:");
            return true;
        }

        // The full list is shown with no arguments, or whenever a page flag parsed and no earlier
        // branch took the call. So "cmi ic -p:2" lands here, but "listcb x -p:2" does not.
        if (args.length == 0 || page != null) {

            if (page == null) {
                page = 1;
            }

            // Entries come ordered by distance from the player's position. An empty set only
            // prints the noCommandBlocks message, with no spliter or pager.
            Set<CMIInteractiveCommand> list = plugin.getInteractiveCommandManager().getSortedByDistance(player.getLocation());
            if (list.isEmpty()) {
                plugin.info(this, sender, "noCommandBlocks");
                return true;
            }
            // Seven entries per page. Here isEntryOk is checked before isBreak, the reverse of the
            // order in the listcb loops.
            PageInfo pi = new PageInfo(7, list.size(), page);

            plugin.sendMessage(sender, LC.info_Spliter);

            for (CMIInteractiveCommand ic : list) {

                if (!pi.isEntryOk())
                    continue;

                if (pi.isBreak()) {
                    break;
                }

                RawMessage rm = new RawMessage();
                // The [place] number comes from the pager, so numbering continues across pages
                // instead of restarting on each one.
                rm.add(plugin.getIM(this, "list", "[name]", ic.getName(), "[place]", pi.getPositionForOutput()), plugin.getIM(this, "editCommands"), "cmi " + cmd + " commands " + ic.getName());
                rm.add(plugin.getIM(this, "listType", "[type]", getType(ic)), plugin.getIM(this, "editBlocks"), "cmi " + cmd + " listcb " + ic.getName());
                // The delete button runs "cmi ic <name> delete", which the generic two-argument
                // handler below treats as deleting the whole entry.
                rm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", ic.getName()), "cmi " + cmd + " " + ic.getName() + " delete");
                rm.show(sender);
            }

            RawMessage rmm = new RawMessage();
            // The add button passes null in the run-command slot and carries the partial text
            // "/cmi ic new " with a trailing space, for the name to be typed after it.
            rmm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getMsg(LC.modify_addSymbolHover), null, "/cmi " + this.getClass().getSimpleName() + " new ");
            rmm.show(sender);
            plugin.ShowPagination(sender, pi, "cmi " + cmd, "-p:");
            return true;
        }

        // The command editor reads the entry's name from args[1]. Any further arguments are
        // ignored.
        if (args.length > 1 && args[0].equalsIgnoreCase("commands")) {

            CMIInteractiveCommand ic = plugin.getInteractiveCommandManager().getByName(args[1]);
            if (ic == null) {
                plugin.info(this, sender, "dontExist");
                return true;
            }

            int count = 0;
            RawMessage rm = new RawMessage();
            rm.add(plugin.getIM(this, "titleC", "[name]", ic.getName()), plugin.getIM(this, "editCommands"), "cmi " + cmd + " commands " + ic.getName());
            rm.add(plugin.getIM(this, "titleB", "[type]", getType(ic)), plugin.getIM(this, "editBlocks"), "cmi " + cmd + " listcb " + ic.getName());
            rm.add(ic.isPublic() ? plugin.getIM(this, "public") : plugin.getIM(this, "notPublic"), plugin.getIM(this, "publicHover", "[name]", ic.getName()), "cmi " + cmd + " changepublic " + ic.getName());
            rm.add(ic.isSignRequiresPerm() ? plugin.getIM(this, "reqPerm") : plugin.getIM(this, "noPerm"),
                    ic.isSignRequiresPerm() ? plugin.getIM(this, "permHover", "[permission]", PermissionsManager.CMIPerm.interactivesign_$1.getPermission(ic.getName())) : plugin.getMsg(LC.info_Click), "cmi " + cmd + " changepermreq " + ic.getName());
            rm.add(plugin.getIM(this, "editSign"), plugin.getMsg(LC.modify_editSymbolHover, "[text]", ic.getName()), "cmi " + cmd + " signlines " + ic.getName());

            rm.combine().show(sender);

            // count is each command's position in getCommands, starting at 0. The moveup,
            // movedown, edit and remove handlers below use that same index.
            for (String one : ic.getCommands()) {
                RawMessage rmm = new RawMessage();
                rmm.add(plugin.getMsg(LC.modify_listUpSymbol) + " ", plugin.getMsg(LC.modify_listUpSymbolHover), "cmi " + cmd + " " + ic.getName() + " moveup " + count);
                rmm.add(plugin.getMsg(LC.modify_listDownSymbol) + " ", plugin.getMsg(LC.modify_listDownSymbolHover), "cmi " + cmd + " " + ic.getName() + " movedown " + count);
                rmm.add(plugin.getIM(this, "commandList", "[command]", one), plugin.getMsg(LC.modify_editSymbolHover, "[text]", ""), "cmi " + cmd + " " + ic.getName() + " edit " + count);
                rmm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", one), "cmi " + cmd + " " + ic.getName() + " remove " + count);
                rmm.show(sender);
                count++;
            }

            RawMessage rmm = new RawMessage();
            // The add button runs "<name> add" with two arguments. That opens the chat editor; the
            // command itself is not added yet.
            rmm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getMsg(LC.modify_addSymbolHover), "cmi " + cmd + " " + ic.getName() + " add");
            rmm.add("   ");
            rmm.add(plugin.getMsg(LC.modify_extraEditSymbol), plugin.getIM(this, "manageBlockEnt"), "cmi " + cmd + " listcb " + ic.getName());
            rmm.combine().show(sender);

            return true;
        }

        // Flips the public flag, saves, and reopens the listcb screen.
        if (args.length > 1 && args[0].equalsIgnoreCase("changepublic")) {
            CMIInteractiveCommand ic = plugin.getInteractiveCommandManager().getByName(args[1]);
            if (ic == null) {
                plugin.info(this, sender, "dontExist");
                return true;
            }
            ic.setPublic(!ic.isPublic());

            plugin.getInteractiveCommandManager().save();
            plugin.performCommand(sender, "cmi " + cmd + " listcb " + ic.getName());
            return true;
        }

        // Flips whether placing a sign for this entry needs a permission, saves, and reopens the
        // listcb screen.
        if (args.length > 1 && args[0].equalsIgnoreCase("changepermreq")) {
            CMIInteractiveCommand ic = plugin.getInteractiveCommandManager().getByName(args[1]);
            if (ic == null) {
                plugin.info(this, sender, "dontExist");
                return true;
            }
            ic.setSignRequiresPerm(!ic.isSignRequiresPerm());

            plugin.getInteractiveCommandManager().save();
            plugin.performCommand(sender, "cmi " + cmd + " listcb " + ic.getName());
            return true;
        }

        if (args.length >= 2 && args[0].equalsIgnoreCase("signlines")) {
            CMIInteractiveCommand ic = plugin.getInteractiveCommandManager().getByName(args[1]);
            if (ic == null) {
                plugin.info(this, sender, "dontExist");
                return true;
            }
            // ListEditor first tries to treat the arguments as an edit of the sign-line list. If
            // it handled one, the change is saved and nothing is redisplayed here.
            if (ListEditor.processEditingList(args, player, cmd + " signlines " + ic.getName(), ic.getName(), ic.getSignLines(), false, "signlines")) {
                plugin.getInteractiveCommandManager().save();
                return true;
            }

            // When the list is shown for editing, every stored location that is currently a sign
            // gets its text refreshed. Non-sign blocks are skipped. If both ListEditor calls
            // return false, control falls through to the generic handler, which then looks up
            // "signlines" as an entry name.
            if (ListEditor.showListForEditing(player, cmd + " signlines " + ic.getName(), ic.getName(), ic.getSignLines(), false, true)) {
                for (Location loc : ic.getLocList()) {
                    Block b = loc.getBlock();

                    if (!CMIMaterial.isSign(b.getType()))
                        continue;
                    ic.updateSignText(b);
                }
                return true;
            }
        }

        // From here on, args[0] is an entry name and args[1] the action. An unknown name returns
        // false without any message.
        if (args.length >= 2) {
            CMIInteractiveCommand ic = plugin.getInteractiveCommandManager().getByName(args[0]);
            if (ic == null) {
                return false;
            }
            if (args.length == 2) {
                switch (args[1]) {
                // Registers a chat editor with the prefix "cmi ic <name> add ", so the player's
                // next chat line comes back as the three-or-more-argument add case below.
                case "add":
                    plugin.getCTextManager().addChatEditor(player, "cmi " + cmd + " " + ic.getName() + " add ");
                    RawMessage rmm = new RawMessage();
                    rmm.add(plugin.getIM(this, "addInfo"), plugin.getIM(this, "addInformationHover"));
                    rmm.show(sender);
                    plugin.getInteractiveCommandManager().save();
                    return true;
                // Removes the whole entry through the manager, returns to the main list, and then
                // saves.
                case "delete":
                    plugin.getInteractiveCommandManager().deleteIC(ic);
                    plugin.performCommand(sender, "cmi " + cmd);
                    plugin.getInteractiveCommandManager().save();
                    return true;
                default:
                    break;
                }
            }

            if (args.length == 4) {
                switch (args[1]) {
                case "delete":
                    String type = args[2];
                    // A missing or non-numeric index leaves place at -1. That skips the removal
                    // and returns false.
                    int place = -1;
                    try {
                        place = Integer.parseInt(args[3]);
                    } catch (Exception e) {
                    }
                    if (place >= 0) {
                        if (type.equalsIgnoreCase("entity")) {
                            // An index past the end removes nothing, but the screen is still
                            // reopened and saved. For entities, the bound is taken from
                            // getUUIDList, while the walk runs over getUUIDMap in iteration order.
                            if (ic.getUUIDList().size() - 1 >= place) {
                                UUID toDel = null;
                                int counter = 0;
                                // Walks the map to its place-th entry, counting the same way
                                // entCount does on the listcb screen, and takes that UUID.
                                for (Map.Entry<UUID, Integer> entry : ic.getUUIDMap().entrySet()) {
                                    if (counter == place) {
                                        toDel = entry.getKey();
                                        break;
                                    }
                                    counter++;
                                }
                                ic.removeEntity(toDel);
                            }
                        } else if (type.equalsIgnoreCase("block")) {
                            if (ic.getLocList().size() - 1 >= place) {

                                // Finds the location at index place so the manager's lookup entry
                                // for it can be removed; removeLoc takes it out of the list too,
                                // so the list entry is then removed as that location, not by index.
                                int count = -1;
                                Location loc = null;
                                for (Location l : ic.getLocList()) {
                                    count++;
                                    if (count < place)
                                        continue;
                                    if (count <= place)
                                        loc = l.clone();
                                    break;
                                }

                                if (loc != null)
                                    plugin.getInteractiveCommandManager().removeLoc(loc);
                                ic.getLocList().remove(loc);

                            }
                        }

                        // Both delete types reopen the listcb screen before saving.
                        plugin.performCommand(sender, "cmi " + cmd + " listcb " + ic.getName());
                        plugin.getInteractiveCommandManager().save();
                        return true;
                    }

                    return false;
                default:
                    break;
                }
            }

            // Reached for the remaining actions, and also for four-argument calls whose action is
            // not delete, such as "edit 2 cancel".
            switch (args[1]) {
            case "moveup":
                int place = -1;
                try {
                    // A missing index also lands in the catch, because reading args[2] with only
                    // two arguments throws. For example, "cmi ic door moveup" returns false.
                    place = Integer.parseInt(args[2]);
                } catch (Exception e) {
                    return false;
                }
                // ListEditor.move returns the reordered list, which replaces the commands. The
                // command editor is then shown again.
                ic.setCommands(ListEditor.move(ic.getCommands(), place, ListEditor.listMoveDirection.Up));
                plugin.getInteractiveCommandManager().save();
                plugin.performCommand(sender, "cmi " + cmd + " commands " + ic.getName());
                return true;
            case "movedown":
                place = -1;
                try {
                    place = Integer.parseInt(args[2]);
                } catch (Exception e) {
                    return false;
                }
                ic.setCommands(ListEditor.move(ic.getCommands(), place, ListEditor.listMoveDirection.Down));
                plugin.getInteractiveCommandManager().save();
                plugin.performCommand(sender, "cmi " + cmd + " commands " + ic.getName());
                return true;
            case "remove":
                place = -1;
                try {
                    place = Integer.parseInt(args[2]);
                } catch (Exception e) {
                    return false;
                }
                // The line is removed from the list getCommands returns, and that list is then set
                // back on the entry before saving.
                List<String> list = ic.getCommands();
                list.remove(place);
                ic.setCommands(list);
                plugin.getInteractiveCommandManager().save();
                plugin.performCommand(sender, "cmi " + cmd + " commands " + ic.getName());
                return true;
            case "edit":
                place = -1;
                try {
                    place = Integer.parseInt(args[2]);
                } catch (Exception e) {
                    return false;
                }

                // With only an index, a chat editor is opened with the prefix "... edit <index> ".
                // The hint line carries the decolorized old command so it can be pasted back in.
                if (args.length == 3) {
                    plugin.getCTextManager().addChatEditor(player, "cmi " + cmd + " " + ic.getName() + " edit " + place + " ");
                    RawMessage rmm = new RawMessage();
                    rmm.add(plugin.getIM(this, "editInfo"), "Paste old", null, Util.CMIChatColor.deColorize(ic.getCommands().get(place)));
                    rmm.show(sender);
                    return true;
                }

                // Typing cancel ends the chat editor without changes and reopens the command
                // editor.
                if (args.length == 4 && args[3].equalsIgnoreCase("cancel")) {
                    plugin.getCTextManager().removeChatEditor(player);
                    plugin.performCommand(sender, "cmi " + cmd + " commands " + ic.getName());
                    return true;
                }

                // Typing remove ends the chat editor and deletes that line from the list
                // getCommandsOriginal returns.
                if (args.length == 4 && args[3].equalsIgnoreCase("remove")) {
                    plugin.getCTextManager().removeChatEditor(player);
                    ic.getCommandsOriginal().remove(place);
                    plugin.getInteractiveCommandManager().save();
                    plugin.performCommand(sender, "cmi " + cmd + " commands " + ic.getName());
                    return true;
                }

                // Joins every word after the index with single spaces. For example, "door edit 1
                // say hi there" gives "say hi there", which replaces entry 1 of the original
                // command list.
                String cmm = "";
                for (int i = 3; i < args.length; i++) {
                    if (!cmm.isEmpty())
                        cmm += " ";
                    cmm += args[i];
                }

                ic.getCommandsOriginal().set(place, cmm);
                plugin.getInteractiveCommandManager().save();
                plugin.performCommand(sender, "cmi " + cmd + " commands " + ic.getName());
                return true;
            case "add":
                // Two-argument add returned above, so args[2] exists here. A lone cancel ends the
                // chat editor without adding anything.
                if (args[2].equalsIgnoreCase("cancel")) {
                    plugin.getCTextManager().removeChatEditor(player);
                    plugin.performCommand(sender, "cmi " + cmd + " commands " + ic.getName());
                    return true;
                }

                // Rejoins the typed words from index 2. For example, "door add delay! 5" stores
                // "delay! 5" at the end of the command list.
                String command = "";
                for (int i = 2; i < args.length; i++) {
                    if (!command.isEmpty())
                        command += " ";
                    command += args[i];
                }

                List<String> cmds = ic.getCommands();
                cmds.add(command);
                ic.setCommands(cmds);
                // Here the command editor is reopened before the save, the reverse of the order
                // used by the move and remove cases.
                plugin.performCommand(sender, "cmi " + cmd + " commands " + ic.getName());
                plugin.getInteractiveCommandManager().save();
                return true;
            default:
                return false;
            }
        }

        // Reached when no branch matched, for example a single argument that is neither a page
        // flag nor a known action.
        return false;
    }

    /**
     * Classifies an entry by which of its two lists are non-empty: both lists give "both", only
     * UUIDs give "entity", only locations give "block", and neither gives "none". For example, two
     * locations and no UUIDs return the localized block text. Emptiness is checked on getUUIDList,
     * while the listcb screen sizes its pager from getUUIDMap.
     */
    private String getType(CMIInteractiveCommand ic) {
        if (!ic.getLocList().isEmpty() && !ic.getUUIDList().isEmpty())
            return CMI.getInstance().getIM(this, "both");
        if (ic.getLocList().isEmpty() && !ic.getUUIDList().isEmpty())
            return CMI.getInstance().getIM(this, "entity");
        if (!ic.getLocList().isEmpty() && ic.getUUIDList().isEmpty())
            return CMI.getInstance().getIM(this, "block");
        return CMI.getInstance().getIM(this, "none");
    }
}
