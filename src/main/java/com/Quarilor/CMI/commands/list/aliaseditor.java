/*
 * Lets a player create, browse and edit custom command aliases through clickable chat lines,
 * mostly by re-running itself as "cmi aliaseditor ..." with different arguments. perform routes by
 * the shape of its arguments. "add" and "new" create an alias, and "<alias> commands" opens a list
 * editor on that alias's commands. "<alias> add" or "<alias> remove" prompts for a new line or
 * deletes the alias, and no argument or a lone number prints a page of aliases. Changes go through
 * the alias manager's custom map followed by saveNew, and most paths end by re-running the command
 * so the player sees the refreshed view.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CommandAlias;
import com.Quarilor.CMI.Containers.PageInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.ChatEditor.ChatMessageListEdit;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.Modules.RawMessages.RawMessageCommand;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class aliaseditor implements Cmd {

    /**
     * Registers the locale keys and default texts that are read later with plugin.getIM(this,
     * key); bracketed parts such as [alias] and [number] are replaced at the call sites.
     */
    @Override
    public void getExtra(ConfigReader config) {
        config.get("ListNumber", "&e[number].");
        config.get("aliasName", " &6[alias]   ");
        config.get("commandList", " &e/[command]  ");
        config.get("commandListDelay", " &6[command]  ");
        config.get("permReq", "&2Requires custom permission: &6[state]");
        config.get("permReqExplanation", "&7Will require &6cmi.customalias.[alias] &7to use it");
        config.get("newAliasInfo", "&eEnter new alias command name and press enter");
        config.get("addInfo", "&eEnter new command. Type &6cancel &eto cancel");
        config.get("addInformationHover", "&eGlobal variables supported as of sender category \n&edelay! 5 &6to include delay in commands \n&e$1 &6will take provided variable by new command and will place in that place \n&e$1- &6takes all variables from this point and inserts into original commands \n&e? &6makes it valid when using any last variable. For Help page usage\n&efromConsole! will perform command from console");
        config.get("editInfo", "&eClick to paste old text. Type &6cancel &eto cancel action. Type &6remove &eto remove line");
    }

    @Override
    @CAnnotation(
        priority = 70,
        info = "&eAlias editor",
        args = "(new) (alias-cmd)",
        tab = { },
        explanation = { },
        regVar = -66,
        consoleVar = 666,
        others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
        // The cast assumes a player sender, because the chat editor and clickable messages below
        // need a Player.
        Player player = (Player) sender;

        // This is the live map of custom aliases by name, in insertion order; the listing at the
        // end walks its keys.
        LinkedHashMap < String, CommandAlias > commandAliases = plugin.getAliasManager().getCustom();

        // This is an effectively final copy of alias. It is needed because alias is assigned
        // twice, and the anonymous editor and click handler below capture this variable instead.
        final CommandAlias aliasCopy;

        CommandAlias alias = null;

        // page stays null unless the single argument parses as an integer; null later means the
        // call is not a page request.
        Integer page = null;

        if (args.length == 1) {
            // A non-numeric argument such as "add" is expected here, so the parse failure is
            // ignored and page stays null.
            try {
                page = Integer.parseInt(args[0]);
            } catch (Exception e) {
            }
            switch (args[0]) {
            case "add":
                // Arms the chat editor so the next line the player types comes back as "cmi
                // aliaseditor add <text>", which the branch below turns into a new alias. After
                // the prompt, control continues into the alias lookup and ends at the alias
                // block's return true.
                plugin.getCTextManager().addChatEditor(player, "cmi aliaseditor add ");
                RawMessage fm = new RawMessage();
                fm.add(plugin.getIM(this, "newAliasInfo"));
                fm.show(sender);
                break;
            default:
                break;
            }
        }

        // For "add <words...>", the words are joined with single spaces into the alias name, and
        // the alias starts with an empty command list. Its command editor is then opened through
        // getAliasAsOneWord before saving.
        if (args.length >= 2 && (args[0].equalsIgnoreCase("add"))) {

            String message = "";
            for (int i = 1; i < (args.length); i++) {
                if (!message.isEmpty())
                    message = message + " ";
                message = message + args[i];
            }

            CommandAlias newAlias = new CommandAlias(message, new ArrayList<String>(), true);

            plugin.getAliasManager().addCustom(newAlias);
            plugin.performCommand(sender, "cmi aliaseditor " + newAlias.getAliasAsOneWord() + " commands");

            plugin.getAliasManager().saveNew();
            return true;
        }

        // "new <name>-<command>" creates an alias with one command in a single step. "new
        // commands" and "new remove" are excluded so that an alias named "new" can still be edited
        // or removed.
        if (args.length >= 2 && (args[0].equalsIgnoreCase("new") && !args[1].equalsIgnoreCase("commands") && !args[1].equalsIgnoreCase("remove"))) {
            String message = "";
            for (int i = 1; i < (args.length); i++) {
                if (!message.isEmpty())
                    message = message + " ";
                message = message + args[i];
            }

            // Without a dash there is no name and command to split, so the command reports
            // failure.
            if (!message.contains("-"))
                return false;

            // The text is split at the first dash. For example, "new heal-cmi heal me" gives
            // aliasName "heal" and cAlias "cmi heal me", taken from one character past the name.
            // Any later dashes stay in the command.
            String aliasName = message.split("-")[0];
            String cAlias = message.substring(aliasName.length() + 1, message.length());

            CommandAlias newAlias = new CommandAlias(aliasName, Arrays.asList(cAlias), true);
            plugin.getAliasManager().addCustom(newAlias);
            plugin.performCommand(sender, "cmi aliaseditor " + newAlias.getAliasAsOneWord() + " commands");

            plugin.getAliasManager().saveNew();
            return true;
        }

        // Double underscores become spaces, so one argument can name an alias whose name contains
        // spaces.
        if (args.length > 0)
            alias = CMI.getInstance().getAliasManager().getAliasForCommand(args[0].replace("__", " "));

        // Every call except no arguments or a lone page number is handled in this block, which
        // returns true even when no alias matches. Only the listing path falls through.
        if (args.length != 0 && !(args.length == 1 && page != null)) {

            if (alias != null) {

                aliasCopy = alias;

                if (args.length > 1) {

                    switch (args[1]) {
                    case "commands":

                        // Edits alias.getCommands() in place. After each change onUpdate saves,
                        // reprints the editor and recalculates the alias's dynamic variables from
                        // the edited list.
                        new ChatMessageListEdit(player, alias.getCommands()) {

                            @Override
                            public void onUpdate() {
                                plugin.getAliasManager().saveNew();

                                print();

                                aliasCopy.recalculateDynamicVariables();
                            }

                            @Override
                            public void beforePrint() {
                                RawMessage rm = new RawMessage();

                                // Clicking the permission line flips whether the alias requires
                                // its custom permission, then reprints and saves.
                                RawMessageCommand rc = new RawMessageCommand() {
                                    @Override
                                    public void run(CommandSender sender) {
                                        aliasCopy.setRequiresPerm(aliasCopy.isRequiresPerm() ? false : true);
                                        print();
                                        plugin.getAliasManager().saveNew();
                                    }
                                };

                                rm.add(plugin.getMsg(LC.info_Spliter) + "\n");
                                // The hover adds the permission node explanation only while the
                                // requirement is switched on.
                                rm.add(plugin.getIM(aliaseditor.class, "permReq", "[state]", aliasCopy.isRequiresPerm()), plugin.getMsg(LC.modify_ChangeHover) + (aliasCopy.isRequiresPerm() ? "\n" + plugin.getIM(aliaseditor.class, "permReqExplanation", "[alias]", aliasCopy.getAliasAsOneWordNS()) : ""), rc.getCommand());

                                rc.setKeep(true);

                                // The title line reuses kiteditor's locale keys and carries the
                                // same toggle command as the permission line.
                                rm.add("\n" + plugin.getIM(kiteditor.class, "commandsListTitle"), plugin.getIM(kiteditor.class, "ListTitleHover"), rc.getCommand());

                                setTopLine(rm);
                            }
                        }.print();

                        return true;
                    default:
                        break;
                    }

                }

                if (args.length == 2) {

                    switch (args[1]) {
                    case "add":
                        // The typed line returns as "<alias> add <text>" and is handled by the
                        // three-argument branch below.
                        plugin.getCTextManager().addChatEditor(player, "cmi aliaseditor " + alias.getAliasAsOneWord() + " add ");

                        RawMessage fm = new RawMessage();
                        fm.add(plugin.getIM(this, "addInfo"), plugin.getIM(this, "addInformationHover"));
                        fm.show(sender);
                        return true;

                    case "remove":
                        // Removes the alias, reopens the alias list, then saves the removal.
                        plugin.getAliasManager().removeCustom(alias);

                        plugin.performCommand(sender, "cmi aliaseditor");

                        plugin.getAliasManager().saveNew();
                        return true;
                    default:
                        break;
                    }

                }

                // The chat line typed after the add prompt returns as "<alias> add <text>".
                if (args.length >= 3 && args[1].equalsIgnoreCase("add")) {
                    // Typing "cancel" adds nothing and returns to the command list.
                    if (args[2].equalsIgnoreCase("cancel")) {
                        plugin.performCommand(sender, "cmi aliaseditor " + alias.getAliasAsOneWord() + " commands");
                        return true;
                    }
                    // Everything from the third argument on, rejoined, becomes the new command
                    // line, with each "<>-<>" sequence stripped. The variables are recalculated
                    // before saving.
                    alias.getCommands().add(plugin.getUtilManager().getMessageFromArray(args, 2, null).replace("<>-<>", ""));
                    aliasCopy.recalculateDynamicVariables();
                    plugin.getAliasManager().saveNew();
                    plugin.performCommand(sender, "cmi aliaseditor " + alias.getAliasAsOneWord() + " commands");
                    return true;
                }

            }
            return true;
        }

        // With no argument the first page is shown.
        if (page == null)
            page = 1;

        // The list is paged at five aliases per page.
        PageInfo pi = new PageInfo(5, commandAliases.size(), page);

        plugin.sendMessage(sender, LC.info_Spliter);

        List<String> keys = new ArrayList<String>(commandAliases.keySet());

        // Walks the keys from last to first, so the most recently inserted aliases are listed
        // first. pi.isEntryOk() is consulted for every alias, and only the accepted ones are
        // printed.
        for (int i = commandAliases.size() - 1; i >= 0; i--) {
            String key = keys.get(i);
            CommandAlias ka = commandAliases.get(keys.get(i));
            if (pi.isEntryOk()) {
                RawMessage rm = new RawMessage();
                rm.add(plugin.getIM(this, "ListNumber", "[number]", pi.getPositionForOutput()));
                // Clicking the name opens that alias's command editor, and hovering shows its
                // commands. The delete symbol after it runs "<alias> remove".
                rm.add(plugin.getIM(this, "aliasName", "[alias]", key), ka.getCommandsForLore(), "cmi aliaseditor " + ka.getAliasAsOneWord() + " commands");

                rm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", key), "cmi aliaseditor " + ka.getAliasAsOneWord() + " remove ");

                rm.combine().show(sender);
            }
        }

        RawMessage rm = new RawMessage();
        // The add symbol below the list starts the "add" prompt.
        rm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getMsg(LC.modify_addSymbolHover), "cmi aliaseditor add");

        rm.combine().show(sender);

        plugin.ShowPagination(sender, pi, "cmi aliaseditor");

        return true;
    }

}
