/*
 * Shows a player's tracked playtime as clickable inventory menus. getExtra registers the default
 * texts, and perform reads them back by the same keys. perform parses the arguments into an
 * optional range, an optional number and a target name. With no range it opens a summary with one
 * button per range. Buttons for detailed ranges, and the day buttons of the week and month views,
 * run this command again with new arguments, so the menus step from summary to days to hours. Back
 * buttons return to the summary.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;
import com.Quarilor.CMI.Modules.GUI.CMIGui;
import com.Quarilor.CMI.Modules.GUI.CMIGuiButton;
import com.Quarilor.CMI.Modules.GUI.GUIManager.GUIRows;
import com.Quarilor.CMI.Modules.PlayTime.CMIPlayDay;
import com.Quarilor.CMI.Modules.PlayTime.PlayTimeManager.PlaytimeRange;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.Util.CommandType;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class cplaytime implements Cmd {

    static int callCount = 0;

    /**
     * Registers each default text under its key. The range labels use the enum constant's name as
     * key, which is what perform looks up through one.name(). A constant that has no case here
     * gets no default label.
     */
    @Override
    public void getExtra(ConfigReader cfg) {
	cfg.get("moreDetails", "&7Click for more details");
	cfg.get("title", "&8[playerDisplayName] &7playtime");
	cfg.get("date", "&8[date]");
	cfg.get("time", "&7[hour]:00&f-&7[nextHour]:00");
	for (PlaytimeRange one : PlaytimeRange.values()) {
	    switch (one) {
	    case thishour:
		cfg.get(one.name(), "&7Current hour");
		break;
	    case hourback:
		cfg.get(one.name(), "&7Previous hour");
		break;
	    case today:
		cfg.get(one.name(), "&7Today");
		break;
	    case yesterday:
		cfg.get(one.name(), "&7Yesterday");
		break;
	    case thisweek:
		cfg.get(one.name(), "&7Current week");
		break;
	    case week:
		cfg.get(one.name(), "&77 day range");
		break;
	    case thismonth:
		cfg.get(one.name(), "&7Current month");
		break;
	    case month:
		cfg.get(one.name(), "&730 day range");
		break;
	    case thisyear:
		cfg.get(one.name(), "&7Current year");
		break;
	    case year:
		cfg.get(one.name(), "&7365 day range");
		break;
	    case total:
		cfg.get(one.name(), "&7Total");
		break;
	    default:
		break;
	    }
	}
    }

    @Override
    @CAnnotation(info = "&eDetailed playtime", args = "(playerName)", tab = "playername", regVar = { 0, 1, 2, 3 }, consoleVar = 666, modules = "cmiplaytime", others = true)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	// A null result, not false, ends the command once the message has been sent.
	if (!plugin.getConfigManager().isCMIPlayTimeTracking()) {
	    plugin.sendMessage(sender, LC.info_FeatureNotEnabled);
	    return null;
	}

	Player player = (Player) sender;
	PlaytimeRange range = null;
	String targetName = null;
	Integer value = null;

	for (String one : args) {
	    // The assignment inside the condition runs only while no range has been found, so the
	    // first range name wins. Any later token, and every non-range token, goes on to the number
	    // check. Example: "Bob today 42" gives targetName Bob, range today and value 42. A second
	    // number, or any text that is not a number, overwrites targetName, so the last such token
	    // is the one used.
	    if (range != null || (range = PlaytimeRange.getByName(one)) == null) {
		if (value == null) {
		    try {
			value = Integer.parseInt(one);
			continue;
		    } catch (Exception e) {
		    }
		}
		targetName = one;
	    }
	}

	CMIUser u = plugin.getUser(sender, targetName, this);
	if (u == null)
	    return null;

	// Refreshes the stored playtime before any range is read for the buttons below.
	u.getCMIPlayTime().updatePlayTime();

	Snd snd = new Snd();
	snd.setSender(sender);
	snd.setTarget(u);

	// Without a range, a six-row summary is shown, and each range places its button at the slot it
	// reports itself.
	if (range == null) {
	    CMIGui gui = new CMIGui(player);
	    gui.setTitle(plugin.getIM(this, "title", snd));
	    gui.setInvSize(GUIRows.r6);
	    for (PlaytimeRange one : PlaytimeRange.values()) {
		CMIGuiButton button = new CMIGuiButton(one.getColor().newItemStack());
		button.setName(plugin.getIM(this, one.name()));
		button.setSlot(one.getSlot());
		// The total range reads the user's overall total rather than going through the per-range
		// lookup that the other ranges use.
		if (one.equals(PlaytimeRange.total)) {
		    button.addLore(plugin.getTimeManager().to24hourShort(u.getTotalPlayTime(false)));
		} else {
		    button.addLore(plugin.getTimeManager().to24hourShort(u.getCMIPlayTime().getPlayTime(one)));
		}
		if (one.equals(PlaytimeRange.total) && sender.getName().equalsIgnoreCase("ExampleDev"))
		    button.addLore(plugin.getTimeManager().to24hourShort(u.getCMIPlayTime().getPlayTime(one)));
		// Clicking runs "cmi cplaytime <range> <name>", which is parsed at the top of this method
		// and opens that range's detailed view.
		if (one.isDetailed()) {
		    button.addCommand("cmi " + this.getClass().getSimpleName() + " " + one.name() + " " + u.getName(), CommandType.silent);
		    button.addLore(plugin.getIM(this, "moreDetails"));
		}
		gui.addButton(button);
	    }
	    gui.fillEmptyButtons();
	    gui.open();
	    return true;
	}

	switch (range) {
	case today:
	case yesterday:
	    CMIGui gui = new CMIGui(player);
	    gui.setTitle(plugin.getIM(this, "title", snd));
	    // Defaults to today. yesterday is looked up by its range start time. For today, a number
	    // argument chooses a specific day; this is the date that the week and month day buttons
	    // pass back.
	    CMIPlayDay cmiPlayDay = u.getCMIPlayTime().getPlayDayOfToday();
	    if (range.equals(PlaytimeRange.yesterday)) {
		cmiPlayDay = u.getCMIPlayTime().getPlayDay(PlaytimeRange.yesterday.getStartTime());
	    } else if (value != null) {
		cmiPlayDay = u.getCMIPlayTime().getPlayDay(value);
	    }
	    // Hours are laid out in groups of three, with a gap column between groups
	    int every = 0, slot = 10, vertical = 0;
	    // Traced from slot 10: hours 0-2 go to slots 10-12, the gap is slot 13, and hours 3-5 go
	    // to 14-16. The second group ends the row, so two extra steps lead to 19 for hour 6. The
	    // four rows hold hours 0-5, 6-11, 12-17 and 18-23, at columns 1-3 and 5-7 of slots 10, 19,
	    // 28 and 37.
	    for (int i = 0; i < 24; i++) {

		Long time = cmiPlayDay.getHourPlaytime(i);

		CMIMaterial pane = CMIMaterial.BLACK_WOOL;

		// The wool colour shows the hour's playtime in tiers. Example: 2000000 is at least 1800000
		// and under 2700000, so it gets white. Exactly 0 gets black, and 3600000 or more gets
		// green.
		if (time.longValue() == 0) {
		    pane = CMIMaterial.BLACK_WOOL;
		} else if (time < 900000) {
		    pane = CMIMaterial.GRAY_WOOL;
		} else if (time < 1800000) {
		    pane = CMIMaterial.LIGHT_GRAY_WOOL;
		} else if (time < 2700000) {
		    pane = CMIMaterial.WHITE_WOOL;
		} else if (time < 3000000) {
		    pane = CMIMaterial.YELLOW_WOOL;
		} else if (time < 3600000) {
		    pane = CMIMaterial.LIME_WOOL;
		} else {
		    pane = CMIMaterial.GREEN_WOOL;
		}

		CMIGuiButton button = new CMIGuiButton(pane.newItemStack());
		button.setName(plugin.getIM(this, "time", "[hour]", i, "[nextHour]", i + 1));
		button.addLore(plugin.getTimeManager().to24hourShort(time));
		button.setSlot(slot);
		gui.addButton(button);
		every++;
		slot++;
		if (every > 2) {
		    vertical++;
		    every = 0;
		    slot++;
		    if (vertical > 1) {
			vertical = 0;
			slot++;
		    }
		}
	    }
	    CMIGuiButton button = new CMIGuiButton(CMIMaterial.BROWN_WOOL.newItemStack());
	    button.setName(plugin.getMsg(LC.info_Back));
	    // Slot 49 is in the bottom row, clear of the hour slots, which end at 43.
	    button.setSlot(49);
	    button.addCommand("cmi " + this.getClass().getSimpleName() + " " + u.getName(), CommandType.silent);
	    gui.addButton(button);
	    gui.fillEmptyButtons();
	    gui.open();

	    break;
	case thisweek:
	case week:

	    CMIGui gui2 = new CMIGui(player);
	    gui2.setTitle(plugin.getIM(this, "title", snd));

	    Integer startTime = range.getStartTime();
	    CMIPlayDay cmiPlayDay2;

	    int vis = 0, slott = 10, vis2 = 0;
	    // Runs i from 7 down to -6 and asks the manager for the date i days back. Only dates
	    // inside the range are shown, and at most seven of them, in consecutive slots from 10.
	    for (int i = 7; i > -7; i--) {
		Integer date = plugin.getPlayTimeManager().getDaysBackDate(i);
		// && binds tighter than ||, so week needs a date strictly after its start, while thisweek
		// also takes the start date itself. Dates and start times are compared as plain integers.
		if (range.equals(PlaytimeRange.week) && date.intValue() > startTime.intValue() || range.equals(PlaytimeRange.thisweek) && date.intValue() >= startTime.intValue()) {
		    cmiPlayDay2 = u.getCMIPlayTime().getPlayDay(date);
		    Long time = cmiPlayDay2.getTotalTime();

		    CMIMaterial pane = CMIMaterial.BLACK_WOOL;

		    if (time.longValue() == 0) {
			pane = CMIMaterial.BLACK_WOOL;
		    } else if (time < 2700000) {
			pane = CMIMaterial.GRAY_WOOL;
		    } else if (time < 5400000) {
			pane = CMIMaterial.LIGHT_GRAY_WOOL;
		    } else if (time < 8100000) {
			pane = CMIMaterial.WHITE_WOOL;
		    } else if (time < 9000000) {
			pane = CMIMaterial.YELLOW_WOOL;
		    } else if (time < 10800000) {
			pane = CMIMaterial.LIME_WOOL;
		    } else {
			pane = CMIMaterial.GREEN_WOOL;
		    }

		    CMIGuiButton button2 = new CMIGuiButton(pane.newItemStack());
		    button2.setName(plugin.getIM(this, "date", "[date]", plugin.getPlayTimeManager().formatDate(date.intValue())));
		    button2.addLore(plugin.getTimeManager().to24hourShort(time));
		    button2.addLore(plugin.getIM(this, "moreDetails"));
		    // Produces "cmi cplaytime <name> today <date>". The parser takes the name as target,
		    // today as range and the date as value, which opens the hourly view of that day.
		    button2.addCommand("cmi " + this.getClass().getSimpleName() + " " + u.getName() + " " + PlaytimeRange.today.name() + " " + date, CommandType.silent);
		    button2.setSlot(slott);
		    gui2.addButton(button2);
		    vis++;
		    slott++;
		    // Stops once the seventh day button has been added.
		    if (vis > 6)
			break;
		}
	    }
	    CMIGuiButton button2 = new CMIGuiButton(CMIMaterial.BROWN_WOOL.newItemStack());
	    button2.setName(plugin.getMsg(LC.info_Back));
	    button2.setSlot(49);
	    button2.addCommand("cmi " + this.getClass().getSimpleName() + " " + u.getName(), CommandType.silent);
	    gui2.addButton(button2);
	    gui2.fillEmptyButtons();
	    gui2.open();
	    break;
	case thismonth:
	case month:

	    CMIGui gui3 = new CMIGui(player);
	    gui3.setTitle(plugin.getIM(this, "title", snd));

	    Integer startTime2 = range.getStartTime();
	    CMIPlayDay cmiPlayDay3;

	    int vis3 = 0, slott2 = 0;
	    // Covers 30 days back to 30 ahead of the day-back offsets. Buttons fill slots from 0 up,
	    // and the loop stops after 31 of them, so they stay below the back button at 49.
	    for (int i = 30; i > -31; i--) {
		Integer date = plugin.getPlayTimeManager().getDaysBackDate(i);
		if (range.equals(PlaytimeRange.month) && date.intValue() > startTime2.intValue() || range.equals(PlaytimeRange.thismonth) && date.intValue() >= startTime2.intValue()) {

		    // For thismonth, the loop also stops once a date is more than 32 past the start, as
		    // measured in the same integer units.
		    if (range.equals(PlaytimeRange.thismonth) && (date.intValue() - startTime2.intValue()) > 32)
			break;

		    cmiPlayDay3 = u.getCMIPlayTime().getPlayDay(date);
		    Long time = cmiPlayDay3.getTotalTime();

		    CMIMaterial pane = CMIMaterial.BLACK_WOOL;

		    if (time.longValue() == 0) {
			pane = CMIMaterial.BLACK_WOOL;
		    } else if (time < 2700000) {
			pane = CMIMaterial.GRAY_WOOL;
		    } else if (time < 5400000) {
			pane = CMIMaterial.LIGHT_GRAY_WOOL;
		    } else if (time < 8100000) {
			pane = CMIMaterial.WHITE_WOOL;
		    } else if (time < 9000000) {
			pane = CMIMaterial.YELLOW_WOOL;
		    } else if (time < 10800000) {
			pane = CMIMaterial.LIME_WOOL;
		    } else {
			pane = CMIMaterial.GREEN_WOOL;
		    }

		    CMIGuiButton dayButton = new CMIGuiButton(pane.newItemStack());
		    dayButton.setName(plugin.getIM(this, "date", "[date]", plugin.getPlayTimeManager().formatDate(date.intValue())));
		    dayButton.addLore(plugin.getTimeManager().to24hourShort(time));
		    dayButton.addLore(plugin.getIM(this, "moreDetails"));
		    dayButton.addCommand("cmi " + this.getClass().getSimpleName() + " " + u.getName() + " " + PlaytimeRange.today.name() + " " + date, CommandType.silent);
		    dayButton.setSlot(slott2);
		    gui3.addButton(dayButton);
		    vis3++;
		    slott2++;
		    if (vis3 > 30)
			break;
		}
	    }
	    CMIGuiButton button3 = new CMIGuiButton(CMIMaterial.BROWN_WOOL.newItemStack());
	    button3.setName(plugin.getMsg(LC.info_Back));
	    button3.setSlot(49);
	    button3.addCommand("cmi " + this.getClass().getSimpleName() + " " + u.getName(), CommandType.silent);
	    gui3.addButton(button3);
	    gui3.fillEmptyButtons();
	    gui3.open();
	    break;

	default:
	    break;
	}

	return true;
    }
}
