package com.Quarilor.CMI.utils;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Locale.Language;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Edits a list of text lines through clickable chat: "/cmi [cmd] add [text]", "edit [n] [text]",
 * "remove [n]", "moveup [n]" and "movedown [n]", where [cmd] names the list (for example
 * "ic signlines door").
 */
public class ListEditor {

    public enum listMoveDirection {
	Up, Down;
    }

    /**
     * The list with the line at place moved one up or down; unchanged at an end or a wrong place.
     */
    public static List<String> move(List<String> list, int place, listMoveDirection direction) {
	List<String> moved = new ArrayList<>(list);
	int other = direction == listMoveDirection.Up ? place - 1 : place + 1;
	if (place < 0 || place >= moved.size() || other < 0 || other >= moved.size())
	    return moved;
	moved.set(place, list.get(other));
	moved.set(other, list.get(place));
	return moved;
    }

    /**
     * Applies the edit the arguments after the list's name ask for (args[2] on, args[0] being the
     * subcommand what) to the list and shows the list again. False when there is none or it can't
     * be applied. An "add" without text
     * waits for the text in chat. With translate the new text's colour codes are turned into colours.
     */
    public static boolean processEditingList(String[] args, Player player, String cmd, String name, List<String> list, boolean translate, String what) {
	if (args.length < 3 || !args[0].equalsIgnoreCase(what))
	    return false;
	CMI plugin = CMI.getInstance();
	String action = args[2].toLowerCase();
	String text = "";
	for (int i = action.equals("add") ? 3 : 4; i < args.length; i++)
	    text += (text.isEmpty() ? "" : " ") + args[i];
	if (translate)
	    text = Language.translate(text);
	if (action.equals("add")) {
	    if (args.length == 3) {
		plugin.getCTextManager().addChatEditor(player, "cmi " + cmd + " add ");
		plugin.sendMessage(player, plugin.getMsg(LC.modify_addSymbolHover));
		return true;
	    }
	    plugin.getCTextManager().removeChatEditor(player);
	    if (!text.equalsIgnoreCase("cancel"))
		list.add(text);
	} else {
	    int place;
	    try {
		place = Integer.parseInt(args.length > 3 ? args[3] : "");
	    } catch (NumberFormatException e) {
		return false;
	    }
	    if (place < 0 || place >= list.size())
		return false;
	    switch (action) {
	    case "edit":
		if (text.isEmpty())
		    return false;
		list.set(place, text);
		break;
	    case "remove":
		list.remove(place);
		break;
	    case "moveup":
	    case "movedown":
		List<String> moved = move(list, place, action.equals("moveup") ? listMoveDirection.Up : listMoveDirection.Down);
		list.clear();
		list.addAll(moved);
		break;
	    default:
		return false;
	    }
	}
	showListForEditing(player, cmd, name, list, translate, true);
	return true;
    }

    /**
     * Shows the lines, each with links to move, edit and remove it, and (with addLink) a link to
     * add one. With translate the lines show their colours, otherwise their codes.
     */
    public static boolean showListForEditing(Player player, String cmd, String name, List<String> list, boolean translate, boolean addLink) {
	if (player == null)
	    return false;
	CMI plugin = CMI.getInstance();
	plugin.sendMessage(player, "&e--- &6" + name + " &e---");
	for (int i = 0; i < list.size(); i++) {
	    String line = translate ? Language.translate(list.get(i)) : list.get(i);
	    RawMessage rm = new RawMessage();
	    rm.add(plugin.getMsg(LC.modify_listUpSymbol) + " ", plugin.getMsg(LC.modify_listUpSymbolHover), "cmi " + cmd + " moveup " + i);
	    rm.add(plugin.getMsg(LC.modify_listDownSymbol) + " ", plugin.getMsg(LC.modify_listDownSymbolHover), "cmi " + cmd + " movedown " + i);
	    rm.add((i + 1) + ". " + line + " ", plugin.getMsg(LC.modify_editSymbolHover, "[text]", line), null, "/cmi " + cmd + " edit " + i + " " + list.get(i));
	    rm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", line), "cmi " + cmd + " remove " + i);
	    rm.combine().show(player);
	}
	if (addLink) {
	    RawMessage rm = new RawMessage();
	    rm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getMsg(LC.modify_addSymbolHover), "cmi " + cmd + " add");
	    rm.show(player);
	}
	return true;
    }
}
