/*
 * Handles the dynamic-sign command. It pulls a sign location, an action and a line number out of
 * the arguments, then finds the sign block either from that location or from the block the player
 * looks at within 20 blocks. It then creates, lists, reorders, edits, appends or deletes the
 * stored sign lines. After each saved change the command re-runs itself with the sign's location
 * string plus "info", so the player sees the refreshed list of clickable controls. Those controls
 * and the chat editor send commands back into this same method, carrying the location so the
 * lookup no longer depends on where the player is looking.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.DynamicSigns.CMISign;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class dsign implements Cmd {

    @CAnnotation(regVar = -66, consoleVar = 666, info = "&eManage dynamic signs", args = "(new)", others = false, tab = "%%new", modules = "dynamicsigns", explanation = "Look at sign and perform /cmi dsign new")
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Player player = (Player) sender;
	Action action = null;
	Location loc = null;

	// Arguments can come in any order: sign location, action and line number
	Integer Line = null;
	// Each argument is tried first as a location, then as an action name, then as a line number,
	// and a slot that is already filled is skipped. For example "<loc> edit 2" fills all three,
	// while later words that fit none of the empty slots are ignored here.
	for (String one : args) {
	    if (loc == null) {
		loc = plugin.getPlayerManager().convertStringToLocation(one);
		if (loc != null)
		    continue;
	    }
	    if (action == null) {
		action = Action.getByName(one);
		if (action != null)
		    continue;
	    }

	    if (Line == null) {
		try {
		    // Parse failures are swallowed, so non-numeric words such as new line text pass
		    // through the loop without error.
		    Line = Integer.parseInt(one);
		} catch (Exception e) {
		}
	    }

	}

	Block block = null;

	// Without a location argument the sign is taken from the block the player targets within 20
	// blocks.
	if (loc == null)
	    block = plugin.getUtilManager().getTargetBlock(player, 20);
	else
	    block = loc.getBlock();

	// Either path must land on a block whose state is a sign, otherwise the command stops with a
	// hint and returns null.
	if (block == null || !(block.getState() instanceof Sign)) {
	    plugin.sendMessage(sender, LC.info_lookAtSign);
	    return null;
	}

	CMISign sign = plugin.getSignManager().getByLoc(block.getLocation());

	// A sign not yet registered accepts only createnew (typed as "new"); any other action, or
	// none, shows the howTo text.
	if (sign == null) {
	    if (action != null) {
		switch (action) {
		case createnew:
		    sign = new CMISign((Sign) block.getState());
		    plugin.getSignManager().addSign(sign);
		    plugin.getSignManager().save();
		    // The info view is re-run with the location string so the follow-up does not depend on
		    // the player's line of sight.
		    plugin.performCommand(sender, "cmi dsign " + plugin.getPlayerManager().convertLocToString(sign.getLoc()) + " info");
		    return true;
		default:
		    break;
		}
	    }
	    plugin.info(this, sender, "howTo");
	    return true;
	}

	// For a registered sign with no action given, the line listing is the default.
	if (action == null)
	    action = Action.info;

	String loc2 = plugin.getPlayerManager().convertLocToString(sign.getLoc());

	switch (action) {
	case edit:
	    if (Line == null)
		return false;

	    // Exactly three arguments (location, edit, line number) means no text has been given yet.
	    // A chat editor is registered whose command prefix ends in the line number, and the
	    // current line is offered as old text to paste.
	    if (args.length == 3) {
		plugin.getCTextManager().addChatEditor(player, "cmi dsign " + loc2 + " edit " + Line + " ");
		RawMessage rm = new RawMessage();
		rm.add(plugin.getIM("editctext", "editInfo"), plugin.getMsg(LC.info_PasteOld), null, sign.getLine(Line));
		rm.show(sender);
		return true;
	    }

	    if (args.length >= 3 && args[3].equalsIgnoreCase("cancel")) {
		plugin.getCTextManager().removeChatEditor(player);
		player.performCommand("cmi dsign " + loc2 + " info");
		return true;
	    }

	    String msg = "";

	    // Words from index 3 onward are joined with single spaces, which assumes the layout
	    // location, action, number, text; for example [loc, edit, 1, Hello, world] gives "Hello
	    // world".
	    for (int i = 3; i < args.length; i++) {
		if (!msg.isEmpty())
		    msg += " ";
		msg += args[i];
	    }

	    List<String> list = sign.getLinesAsList();
	    msg = Util.CMIChatColor.deColorize(msg);
	    if (list.size() - 1 < Line) {
		list.add(msg);
	    } else {
		list.set(Line, msg);
	    }

	    sign.setLines(list);

	    plugin.getSignManager().save();
	    player.performCommand("cmi dsign " + loc2 + " info");
	    break;
	case moveup:
	    if (Line == null)
		return false;
	    // The line array is wrapped as a list and the line at Line is shifted by -1 (up); movedown
	    // below uses +1.
	    sign.setLines(plugin.getCTextManager().move(Arrays.asList(sign.getLines()), Line.intValue(), -1));
	    plugin.getSignManager().save();
	    plugin.performCommand(sender, "cmi dsign " + loc2 + " info");
	    break;
	case movedown:
	    if (Line == null)
		return false;
	    sign.setLines(plugin.getCTextManager().move(Arrays.asList(sign.getLines()), Line.intValue(), 1));
	    plugin.getSignManager().save();
	    plugin.performCommand(sender, "cmi dsign " + loc2 + " info");
	    break;
	case createnew:
	    plugin.performCommand(sender, "cmi dsign " + loc2 + " info");
	    return true;
	case addline:
	    // The target index is the current line count, so the new text lands after the last line;
	    // with 4 lines the editor prefix points at index 4.
	    int lineCount = sign.getLinesAsList().size();
	    // Two arguments (location, addline) means there is no text yet, so a chat editor is opened
	    // instead.
	    if (args.length == 2) {
		plugin.getCTextManager().addChatEditor(player, "cmi dsign " + loc2 + " addline " + lineCount + " ");
		RawMessage rm = new RawMessage();
		rm.add(plugin.getIM("editctext", "addInfo"));
		rm.show(sender);
		return true;
	    }
	    if (args.length > 3 && args[3].equalsIgnoreCase("cancel")) {
		plugin.getCTextManager().removeChatEditor(player);
		player.performCommand("cmi dsign " + loc2 + " info");
		return true;
	    }

	    String msg2 = "";

	    for (int i = 3; i < args.length; i++) {
		if (!msg2.isEmpty())
		    msg2 += " ";
		msg2 += args[i];
	    }

	    List<String> listt = sign.getLinesAsList();
	    msg2 = Util.CMIChatColor.deColorize(msg2);
	    if (listt.size() - 1 < lineCount) {
		listt.add(msg2);
	    } else {
		listt.set(lineCount, msg2);
	    }

	    sign.setLines(listt);
	    plugin.getSignManager().save();
	    player.performCommand("cmi dsign " + loc2 + " info");
	    break;
	case info:
	    // o counts lines from 0, so each generated moveup, movedown, edit and deleteLine command
	    // targets the index of the line it is shown next to.
	    int o = 0;
	    RawMessage rm = new RawMessage();
	    rm.add(plugin.getIM(this, "gui"), plugin.getIM(this, "guiHover"), "cmi dsign " + loc2 + " gui");
	    rm.show(sender);

	    for (String one : sign.getLines()) {
		RawMessage rmm = new RawMessage();
		rmm.add(plugin.getMsg(LC.modify_listUpSymbol), plugin.getMsg(LC.modify_listUpSymbolHover), "cmi dsign " + loc2 + " " + " moveup " + o);
		rmm.add(plugin.getMsg(LC.modify_listDownSymbol), plugin.getMsg(LC.modify_listDownSymbolHover), "cmi dsign " + loc2 + " " + " movedown " + o);
		rmm.add(" " + one + "   ", plugin.getMsg(LC.modify_editSymbolHover, "[text]", ""), "cmi dsign " + loc2 + " edit " + o);
		rmm.add(plugin.getMsg(LC.modify_deleteSymbol), plugin.getMsg(LC.modify_deleteSymbolHover, "[text]", ""), "cmi dsign " + loc2 + " " + " deleteLine " + o);
		o++;
		rmm.show(sender);
	    }
	    RawMessage rmm = new RawMessage();
	    rmm.add(plugin.getMsg(LC.modify_addSymbol), plugin.getMsg(LC.modify_addSymbolHover), "cmi dsign " + loc2 + " addline");
	    rmm.show(sender);

	    // After the listing, the sign's area becomes the player's selection cuboid and is
	    // displayed.
	    CMI.getInstance().getSelectionManager().setSelectionCuboid(player, sign.getArea());
	    CMI.getInstance().getSelectionManager().showSelection(player);

	    break;
	case deleteLine:
	    if (Line == null)
		return false;

	    List<String> l = sign.getLinesAsList();
	    // intValue() makes List.remove take the index overload rather than removing an equal
	    // Integer object.
	    l.remove(Line.intValue());

	    sign.setLines(l);
	    plugin.getSignManager().save();
	    plugin.performCommand(sender, "cmi dsign " + loc2 + " info");
	    break;
	case gui:
	    plugin.getSignManager().openGui(player, sign);
	    break;
	default:
	    break;
	}

	return true;
    }

    /**
     * Action words accepted in the arguments. getByName maps "new" to createnew and otherwise
     * matches constant names case-insensitively, returning null so the argument loop can try the
     * next interpretation.
     */
    private enum Action {
	edit, moveup, movedown, createnew, addline, info, deleteLine, gui;

	public static Action getByName(String name) {
	    if (name.equalsIgnoreCase("new"))
		return createnew;

	    for (Action one : Action.values()) {
		if (one.name().equalsIgnoreCase(name))
		    return one;
	    }
	    return null;
	}
    }

    /**
     * Supplies default text for each message key of this command; howTo, gui and guiHover are the
     * keys read by perform above.
     */
    public void getExtra(ConfigReader cfg) {
	cfg.get("howTo", "&cThis is not dynamic sign, to create new perform &e/cmi dsign new");

	cfg.get("gui", "&7---- &f<Open gui> &7----");
	cfg.get("guiHover", "&7Open dynamic sign settings GUI");

	cfg.get("individual", "&7Individual: [state]");
	List<String> lr = new ArrayList<>();
	lr.add("&2True &7- Will result sign to be different for each player");
	lr.add("&2True &7- Will update player placeholders");
	lr.add("&2False &7- Will result in sign to be physically updated");
	lr.add("&2False &7- Is more efficient but more limited at same time");
	cfg.get("individualLore", lr);

	cfg.get("interval", "&7Update every &6[second] &7second");
	List<String> lre = new ArrayList<>();
	lre.add("&7How often, in seconds, information on the sign is updated");
	lre.add("&7This also defines line scroll speed");
	cfg.get("intervalLore", lre);

	cfg.get("range", "&7Activation range: &6[blocks]");
	List<String> lr2 = new ArrayList<>();
	lr2.add("&7Defines area around sign to trigger updates");
	cfg.get("rangeLore", lr2);
    }
}
