package com.Quarilor.CMI.utils;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Edits a list of lines (text or command lines) from chat: "cmi CMD SUB NAME add TEXT",
 * "... set LINE TEXT", "... insert LINE TEXT", "... remove LINE", lines counted from 1. The list
 * is shown with edit and delete links.
 */
public class ListEditor {

    public enum listEditorType {
	text, commands;
    }

    /**
     * Changes the list by args[2..] (with args[0] the sub command and args[1] the name) and then,
     * when showList is on or nothing was changed, shows it. Empty lines are refused unless
     * allowEmpty. Returns whether the list changed.
     */
    public static boolean processListEditing(String[] args, Player player, String cmd, String name, List<String> list, boolean showList, String sub,
	boolean allowEmpty, listEditorType type) {
	CMI plugin = CMI.getInstance();
	boolean changed = false;
	if (args.length >= 3) {
	    String action = args[2].toLowerCase();
	    Integer line = null;
	    if (args.length >= 4) {
		try {
		    line = Integer.parseInt(args[3]) - 1;
		} catch (NumberFormatException e) {
		}
	    }
	    int textFrom = action.equals("add") ? 3 : 4;
	    String text = plugin.getUtilManager().getMessageFromArray(args, textFrom, null);
	    if (type == listEditorType.commands && text.startsWith("/"))
		text = text.substring(1);
	    boolean textOk = allowEmpty || !text.isEmpty();
	    switch (action) {
	    case "add":
		if (textOk) {
		    list.add(text);
		    changed = true;
		}
		break;
	    case "set":
		if (textOk && line != null && line >= 0 && line < list.size()) {
		    list.set(line, text);
		    changed = true;
		}
		break;
	    case "insert":
		if (textOk && line != null && line >= 0 && line <= list.size()) {
		    list.add(line, text);
		    changed = true;
		}
		break;
	    case "remove":
		if (line != null && line >= 0 && line < list.size()) {
		    list.remove((int) line);
		    changed = true;
		}
		break;
	    default:
		break;
	    }
	    if (!changed)
		plugin.sendMessage(player, LC.info_WrongListLine);
	}
	if (showList || !changed)
	    show(player, cmd, sub, name, list);
	return changed;
    }

    private static void show(Player player, String cmd, String sub, String name, List<String> list) {
	CMI plugin = CMI.getInstance();
	String base = plugin.getCommandManager().getLabel() + " " + cmd + " " + sub + " " + name + " ";
	for (int i = 0; i < list.size(); i++) {
	    RawMessage rm = new RawMessage();
	    rm.add("&6" + (i + 1) + ". &r" + list.get(i) + " ", plugin.getMsg(LC.modify_editSymbolHover, "[text]", list.get(i)), null, "/" + base + "set " + (i + 1) + " "
		+ list.get(i));
	    rm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", list.get(i)), base + "remove " + (i + 1));
	    rm.show(player);
	}
	RawMessage rm = new RawMessage();
	rm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getMsg(LC.modify_addSymbolHover), null, "/" + base + "add ");
	rm.show(player);
    }
}
