/*
 * Lists jails, then the cells of one jail, then the players held in one cell, depending on which
 * arguments are given. Each row is a clickable raw message. Its click reruns this command with one
 * more argument, so the user steps down from jail to cell to player. At the last level a click
 * runs unjail for that player. Row numbers come from a local counter, not from ids.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Jail.CMIJail;
import com.Quarilor.CMI.Modules.Jail.CMIJailCell;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.commands.Locale;
import com.Quarilor.CMI.commands.LocaleEnum;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class jaillist implements Cmd {

    @Locale
    public enum JAIL implements LocaleEnum {
        ;
    }

    @Override
    public void getExtra(ConfigReader c) {
	// Defaults for the message keys; getIM later fills the bracketed placeholders for each row.
	c.get("jailList", "&6[place]. &e[jailName] &7Cells:&e[cellCount] &7Jailed:&6[count]");
	c.get("cellList", "&6[place]. &7Id:&e[cellId] &7Jailed:&6[count]");
	c.get("cellJailedList", "&6[place]. &e[playerDisplayName] &7release in &e[time]");
	c.get("Release", "&7Click to release");
    }

    @Override
    @CAnnotation(info = "&eList jails", args = "(jailName) (cellId)", tab = {
	"jail",
	"cellId" }, regVar = { 0, 1, 2 }, consoleVar = { 0, 1,
		2 }, modules = "jail", others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	CMIJail jail = null;
	Integer cellId = null;

	// First matching jail name selects the jail, otherwise the first number is taken as cell id
	for (String one : args) {
	    CMIJail temp;
	    // Once a jail is chosen, later names fall into the number branch and are ignored unless
	    // numeric.
	    if (jail == null && (temp = plugin.getJailManager().getByName(one)) != null) {
		jail = temp;
	    } else if (cellId == null) {
		try {
		    cellId = Integer.parseInt(one);
		} catch (Exception e) {
		}
	    }
	}

	// With no jail named, every jail is listed; count gives 1-based places in map iteration order.
	if (jail == null) {
	    int count = 0;
	    plugin.sendMessage(sender, LC.info_Spliter);
	    for (Map.Entry<String, CMIJail> one : plugin.getJailManager().getJails().entrySet()) {
		++count;
		CMIJail j = one.getValue();
		RawMessage rm = new RawMessage();
		rm.addText(plugin.getIM(this, "jailList", "[place]", count, "[jailName]", j.getName(), "[cellCount]", j.getCells().size(),
			"[count]", j.getCountInCells()));
		// The hover shows the world of the jail area's low corner, then the generic click hint.
		rm.addHoverText(Arrays.asList("&7" + j.getArea().getLowLoc().getWorld().getName(), plugin.getMsg(LC.info_Click)));
		// The click target is the command label, this class's simple name and the jail name, which
		// re-enters perform with the jail selected.
		rm.addCommand(plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + j.getName());
		rm.build();
		rm.show(sender);
	    }
	    return true;
	}

	// A jail without a cell id lists that jail's cells with their jailed counts.
	if (cellId == null) {
	    int count = 0;
	    plugin.sendMessage(sender, LC.info_Spliter);
	    for (Map.Entry<Integer, CMIJailCell> one : jail.getCells().entrySet()) {
		CMIJailCell j = one.getValue();
		++count;

		RawMessage rm = new RawMessage();
		rm.addText(plugin.getIM(this, "cellList", "[place]", count, "[cellId]", j.getId(), "[count]", j.getJailed().size()));
		rm.addHoverText(plugin.getMsg(LC.info_Click));
		// Appending the cell id makes the click reach the third level for that cell.
		rm.addCommand(plugin.getCommandManager().getLabel() + " " + this.getClass().getSimpleName() + " " + jail.getName() + " " + j.getId());
		rm.build();
		rm.show(sender);
	    }
	    return true;
	}

	// Cells are keyed by Integer id; an unknown id returns false instead of printing anything.
	CMIJailCell cell = jail.getCells().get(cellId);
	if (cell == null) {
	    return false;
	}

	plugin.sendMessage(sender, LC.info_Spliter);
	int count = 0;
	for (UUID one : cell.getJailed()) {
	    CMIUser u = plugin.getPlayerManager().getUser(one);
	    // UUIDs with no known user are skipped before counting, so shown places stay consecutive.
	    if (u == null) {
		continue;
	    }
	    ++count;

	    Snd snd = new Snd();
	    // The target user supplies the [playerDisplayName] placeholder in cellJailedList.
	    snd.setTarget(u);

	    RawMessage rm = new RawMessage();
	    rm.addText(plugin.getIM(this, "cellJailedList", snd, "[place]", count, "[time]",
		plugin.getTimeManager().to24hourShort(u.getJailedForTime())));
	    // The hover shows the jail reason, or NA when none is stored, above the release hint.
	    rm.addHoverText(Arrays.asList(u.getJailedReason() == null ? "NA" : u.getJailedReason(), plugin.getIM(this, "Release")));
	    // The click runs the unjail command for this user's name.
	    rm.addCommand(plugin.getCommandManager().getLabel() + " " + unjail.class.getSimpleName() + " " + u.getName());
	    rm.build();
	    rm.show(sender);
	}
	return true;
    }
}
