/*
 * Manages notes attached to a player. perform splits the words into target, action, numeric id and
 * note text, then applies the action to the user's note list. For add, remove and list it then
 * prints every note as its own line with a remove link. add goes through addNote, while remove and
 * clear edit the returned list directly and then queue a delayed save. getExtra supplies the
 * default message templates.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.PlayerNote;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.DateFormat;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class note implements Cmd {

    /**
     * The action comes from keywords, and List is used when no keyword is given.
     */
    private enum Action {
	List,
	Add,
	Clear,
	Remove;
    }

    @Override
    @CAnnotation(priority = 180,
	info = "&eManage players notes",
	args = "(playerName) [add/remove/clear/list] (id/note)",
	tab = "playername",
	explanation = {},
	alias = true,
	regVar = -100,
	consoleVar = -100,
	others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	Action action = null;
	int noteID = 0;

	String playerName = null;
	String note = "";

	// Keywords set the action, and the last one wins. Any word that parses as an integer becomes
	// the note id and is left out of the text. The first other word before any keyword is the
	// player name, and the rest are joined into the note with single spaces. For example, "Steve
	// add buy 5 apples" gives player Steve, action Add, id 5 and note "buy apples".
	for (String one : args) {
	    switch (one.toLowerCase()) {
	    case "add":
		action = Action.Add;
		continue;
	    case "remove":
		action = Action.Remove;
		continue;
	    case "clear":
		action = Action.Clear;
		continue;
	    case "list":
		action = Action.List;
		continue;
	    }

	    try {
		noteID = Integer.parseInt(one);
		continue;
	    } catch (NumberFormatException e) {
	    }

	    if (playerName == null && action == null) {
		playerName = one;
		continue;
	    }

	    if (!note.isEmpty())
		note += " ";
	    note += one;
	}
	Player sTarget = plugin.getTarget(sender, playerName, this);
	if (sTarget == null)
	    return null;

	if (action == null)
	    action = Action.List;

	CMIUser user = plugin.getPlayerManager().getUser(sTarget);

	boolean showList = false;
	switch (action) {
	case Add:
	    if (!PermissionsManager.CMIPerm.command_note_add.hasPermission(sender, true))
		return null;
	    // The note records the sender's name and the current time in milliseconds.
	    user.addNote(new PlayerNote(sender.getName(), System.currentTimeMillis(), note), true);
	    plugin.info(this, sender, "newNote");
	    showList = true;
	    break;
	case Remove:
	    if (!PermissionsManager.CMIPerm.command_note_remove.hasPermission(sender, true))
		return null;

	    PlayerNote remote = null;
	    try {
		// Ids are 1-based, as shown in the list, so id 2 removes index 1. An id of 0 or past the
		// end throws, the exception is swallowed, and remote stays null.
		remote = user.getNotes().remove(noteID - 1);
	    } catch (Exception e) {
	    }
	    if (remote == null) {
		plugin.info(this, sender, "noNotesById");
	    } else {
		user.addForDelayedSave();
		plugin.info(this, sender, "removedNote");
	    }
	    showList = true;
	    break;
	case Clear:
	    if (!PermissionsManager.CMIPerm.command_note_remove.hasPermission(sender, true))
		return null;
	    // Clear leaves showList false, so nothing is listed afterwards.
	    user.getNotes().clear();
	    user.addForDelayedSave();
	    break;
	case List:
	    showList = true;
	    break;
	}
	if (showList) {
	    List<PlayerNote> notes = user.getNotes();
	    if (notes.isEmpty()) {
		plugin.info(this, sender, "noNotes");
		return true;
	    }

	    // n numbers the notes from 1 in list order, matching the id that remove expects.
	    int n = 0;
	    for (PlayerNote z : notes) {
		n++;
		RawMessage rm = new RawMessage();

		String form = plugin.getIM(this, "list", "[id]", n, "[note]", ChatColor.translateAlternateColorCodes('&', z.getNote()));
		// The line carries the note's author and date as extra text, and the trailing X carries a
		// command that removes this note by its number.
		rm.add(form, z.getSender() + " \n" + DateFormat.MiliToDate(z.getTime()));

		rm.add(" &cX", plugin.getMsg(LC.info_Remove), "cmi note " + user.getName() + " remove " + n);

		rm.show(sender);
	    }
	}

	return true;
    }

    @Override
    public void getExtra(ConfigReader c) {
	c.get("newNote", "&eAdded new note for player");
	c.get("clearNote", "&eAll notes cleared for player");
	c.get("removedNote", "&eRemoved note for player");
	c.get("noNotesById", "&eThere is no saved notes by this id for player");
	c.get("noNotes", "&eThere is no saved notes for player");
	c.get("list", "&6[id]. &e[note]");
    }

}
