/*
 * Three chat-driven editors share this class, and each changes the caller's list in place and then
 * shows it again as clickable lines. processListEditing with show reads a 1-based line number
 * after the action. processEditingList with showListForEditing uses 0-based places.
 * showCommandList, processForCommandEditing and showCommands work on command lines and put the
 * action first. move is shared by the editors that reorder lines, and each editor's links are
 * built in the numbering its own parser expects.
 */
package com.Quarilor.CMI.utils;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Locale.Language;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;

import java.util.ArrayList;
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
	// With fewer than three arguments no action was given, so changed stays false and the list is
	// only shown.
	if (args.length >= 3) {
	    String action = args[2].toLowerCase();
	    Integer line = null;
	    if (args.length >= 4) {
		try {
		    // The typed line number is 1-based, so "set 2 text" becomes index 1; a non-number
		    // leaves line null, and every action that needs a line is then refused.
		    line = Integer.parseInt(args[3]) - 1;
		} catch (NumberFormatException e) {
		}
	    }
	    // add carries its text right after the action; the other actions carry it after the line
	    // number.
	    int textFrom = action.equals("add") ? 3 : 4;
	    String text = plugin.getUtilManager().getMessageFromArray(args, textFrom, null);
	    // Command lines are stored without a leading slash.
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
		// insert also accepts the place just past the end, so "insert 4" on a three-line list
		// appends.
		if (textOk && line != null && line >= 0 && line <= list.size()) {
		    list.add(line, text);
		    changed = true;
		}
		break;
	    case "remove":
		// remove takes no text, so neither allowEmpty nor the empty-text rule applies to it.
		if (line != null && line >= 0 && line < list.size()) {
		    list.remove((int) line);
		    changed = true;
		}
		break;
	    default:
		break;
	    }
	    // Any refused edit, including an unknown action, gets the wrong-line message.
	    if (!changed)
		plugin.sendMessage(player, LC.info_WrongListLine);
	}
	// A failed or missing edit always shows the list, whatever showList says.
	if (showList || !changed)
	    show(player, cmd, sub, name, list);
	return changed;
    }

    private static void show(Player player, String cmd, String sub, String name, List<String> list) {
	CMI plugin = CMI.getInstance();
	// Links are built from the command label, cmd, sub and name, followed by the action, which
	// matches the argument layout processListEditing reads.
	String base = plugin.getCommandManager().getLabel() + " " + cmd + " " + sub + " " + name + " ";
	for (int i = 0; i < list.size(); i++) {
	    RawMessage rm = new RawMessage();
	    // The line's own link is built from set, the line's 1-based number and its current text.
	    rm.add("&6" + (i + 1) + ". &r" + list.get(i) + " ", plugin.getMsg(LC.modify_editSymbolHover, "[text]", list.get(i)), null, "/" + base + "set " + (i + 1) + " "
		+ list.get(i));
	    rm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", list.get(i)), base + "remove " + (i + 1));
	    rm.show(player);
	}
	RawMessage rm = new RawMessage();
	rm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getMsg(LC.modify_addSymbolHover), null, "/" + base + "add ");
	rm.show(player);
    }

    public enum listMoveDirection {
	Up, Down;
    }

    /**
     * The list with the line at place moved one up or down; unchanged at an end or a wrong place.
     */
    public static List<String> move(List<String> list, int place, listMoveDirection direction) {
	// Works on a copy and reads both values from the original list, so the swap needs no
	// temporary. For example, [a, b, c] with place 1 and Up gives [b, a, c]; place 0 with Up is
	// out of range and gives an unchanged copy.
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
	// Arguments whose first word is not what return false without touching the list.
	if (args.length < 3 || !args[0].equalsIgnoreCase(what))
	    return false;
	CMI plugin = CMI.getInstance();
	String action = args[2].toLowerCase();
	String text = "";
	// Words are joined with single spaces, starting after the action for add and after the place
	// for every other action.
	for (int i = action.equals("add") ? 3 : 4; i < args.length; i++)
	    text += (text.isEmpty() ? "" : " ") + args[i];
	if (translate)
	    text = Language.translate(text);
	if (action.equals("add")) {
	    // A bare add registers a chat editor for the player and shows the add hint; the text then
	    // has to arrive in a later call.
	    if (args.length == 3) {
		plugin.getCTextManager().addChatEditor(player, "cmi " + cmd + " add ");
		plugin.sendMessage(player, plugin.getMsg(LC.modify_addSymbolHover));
		return true;
	    }
	    // Once add comes with text, the chat editor is dropped; the text "cancel", in any letter
	    // case, ends it without adding a line.
	    plugin.getCTextManager().removeChatEditor(player);
	    if (!text.equalsIgnoreCase("cancel"))
		list.add(text);
	} else {
	    int place;
	    try {
		// Places here are 0-based, which is how showListForEditing writes them into its links; a
		// missing or non-numeric place returns false.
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
		// move returns a new list, so the original is cleared and refilled in place, keeping the
		// caller's reference valid.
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
	    // The edit link keeps the raw line with its codes, while the shown and hover text use the
	    // translated line when translate is on.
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

    /**
     * For "commands NAME" (args[0], args[1]): shows the command lines with links to move and
     * remove each and to add one ("add NAME text", "remove NAME line", "moveup NAME line",
     * "movedown NAME line", lines counted from 1). False for other arguments.
     */
    public static boolean showCommandList(String[] args, Player player, String cmd, String name, List<String> list) {
	// Exactly two arguments are required; with more, or with another first word, false is
	// returned.
	if (args.length != 2 || !args[0].equalsIgnoreCase("commands"))
	    return false;
	showCommands(player, cmd, name, list);
	return true;
    }

    /**
     * Applies "add NAME text", "remove NAME line", "moveup NAME line" or "movedown NAME line" to
     * the list and shows it again. False when the arguments ask for none of these or name no line
     * of the list.
     */
    public static boolean processForCommandEditing(String[] args, Player player, String cmd, String name, List<String> list) {
	if (args.length < 3)
	    return false;
	// Here the action is the first argument; args[1] holds the name, and args[2] holds either the
	// 1-based line or the first word of the text for add.
	String action = args[0].toLowerCase();
	if (action.equals("add")) {
	    String text = CMI.getInstance().getUtilManager().getMessageFromArray(args, 2, null);
	    // A leading slash is dropped so command lines are stored the same way whatever the player
	    // typed; empty text is still added.
	    list.add(text.startsWith("/") ? text.substring(1) : text);
	} else {
	    int place;
	    try {
		// "remove NAME 2" becomes index 1, which matches the 1-based numbers showCommands puts in
		// its links.
		place = Integer.parseInt(args[2]) - 1;
	    } catch (NumberFormatException e) {
		return false;
	    }
	    if (place < 0 || place >= list.size())
		return false;
	    switch (action) {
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
	showCommands(player, cmd, name, list);
	return true;
    }

    private static void showCommands(Player player, String cmd, String name, List<String> list) {
	CMI plugin = CMI.getInstance();
	// Links start with the command label and cmd, then the action, the name and the 1-based line,
	// which is the layout processForCommandEditing parses.
	String base = plugin.getCommandManager().getLabel() + " " + cmd + " ";
	plugin.sendMessage(player, "&e--- &6" + name + " &e---");
	for (int i = 0; i < list.size(); i++) {
	    RawMessage rm = new RawMessage();
	    rm.add(plugin.getMsg(LC.modify_listUpSymbol) + " ", plugin.getMsg(LC.modify_listUpSymbolHover), base + "moveup " + name + " " + (i + 1));
	    rm.add(plugin.getMsg(LC.modify_listDownSymbol) + " ", plugin.getMsg(LC.modify_listDownSymbolHover), base + "movedown " + name + " " + (i + 1));
	    rm.add("&6" + (i + 1) + ". &r" + list.get(i));
	    rm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", list.get(i)), base + "remove " + name + " " + (i + 1));
	    rm.combine().show(player);
	}
	RawMessage rm = new RawMessage();
	rm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getMsg(LC.modify_addSymbolHover), null, "/" + base + "add " + name + " ");
	rm.show(player);
    }
}
