/*
 * Reads and changes world time. With no arguments, a lone world name or "all", it only reports the
 * time of the chosen worlds. Every other form needs the edit permission. Those forms pick the
 * worlds from the last argument, falling back to the sender's own world. They then apply the
 * action named by the first argument to each world. Time changes go through the time manager,
 * which returns -1 on failure. timeSet turns that result into either the "cantset" line or a
 * confirmation with frozen and real-time markers.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.TimeInfo;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class time implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {
	c.get("check", "&eTime: &6[24h] &eor &6[12h] &eor &6[ticks]ticks &ein &6[world]");
	c.get("frozen", " &c(-)");
	c.get("frozenTime", "&eFrozen time");
	c.get("real", " &6(+)");
	c.get("realTime", "&eAutomatic real time");
	c.get("autorealstart", "&eAutomatic time adjustment for &6[world] &estarted");
	c.get("autorealstop", "&eAutomatic time adjustment for &6[world] &estopped");
	c.get("gotfrozen", "&6[world] &etime have has been frozen");
	c.get("gotunfrozen", "&6[world] &etime have has been unfrozen");
	c.get("cantset", "&eCan't set time to this value");
	c.get("setto", "&eTime set to &6[24h] &eor &6[12h] &eor &6[ticks]ticks &efor &6[world]");
	c.get("am", "&eAM");
	c.get("pm", "&ePM");
    }

    @Override
    @CAnnotation(priority = 230, info = "&eControls server time", args = "(time) (world) (alter [value]) (-smooth)", tab = {"freeze%%unfreeze%%day%%night%%dusk%%morning%%add%%take%%realtime%%autorealtime", "start%%stop"},
            explanation = {"Example:", "/day", "/night", "/time 13:00:00", "/time 1pm", "/time 13", "/time 7000ticks", "/time 1pm Survival", "/time 1pm all", "/time add 0:30", "/time take 0:30",
                           "/time freeze", "/time unfreeze", "/time realtime", "/time autorealtime start/stop"
            }, regVar = -66, consoleVar = -66, alias = true,
            customAlias = {
                           "!+day:day", "!+night:night", "!+morning:morning", "!+dusk:dusk"
            },
            others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {
	List<World> worlds = new ArrayList<World>();

	// Smoothing defaults to the config value, and "-smooth" anywhere in the arguments flips it for
	// this call only.
	boolean Smooth = plugin.getConfigManager().isAutoTimeSmooth();

	for (String one : args) {
	    if (one.equalsIgnoreCase("-smooth"))
		Smooth = !plugin.getConfigManager().isAutoTimeSmooth();
	}

	// Report mode is entered for no arguments, exactly one argument that is a loaded world, or
	// exactly "all". Everything else is treated as an edit.
	if (args.length == 0 || ((args.length == 1 && Bukkit.getWorld(args[0]) != null) || (args.length == 1 && args[0].equalsIgnoreCase("all")))) {

	    if (sender instanceof Player && args.length == 0)
		worlds.add((((Player) sender).getWorld()));
	    if (args.length == 1 && Bukkit.getWorld(args[0]) != null)
		worlds.add(Bukkit.getWorld(args[0]));
	    // The console with no arguments reports every world, because it has no world of its own.
	    if (args.length == 0 && !(sender instanceof Player) || (args.length == 1 && args[0].equalsIgnoreCase("all"))) {
		worlds.addAll(Bukkit.getWorlds());
	    }
	    if (worlds.isEmpty())
		return false;

	    for (World one : worlds) {
		RawMessage rm = new RawMessage();
		rm.add(plugin.getIM(this, "check", "[24h]", plugin.getTimeManager().to24hour(one.getTime()), "[12h]", plugin.getTimeManager().to12hour(one.getTime()), "[ticks]", one.getTime(), "[world]", one
		    .getName()));
		// A world whose doDaylightCycle rule is "false" gets the frozen marker with its hover
		// text.
		if (one.getGameRuleValue("doDaylightCycle").equalsIgnoreCase("false"))
		    rm.add(plugin.getIM(this, "frozen"), plugin.getIM(this, "frozenTime"));

		// The time manager's world list holds the worlds under automatic real-time sync, and those
		// worlds get the real-time marker.
		if (plugin.getTimeManager().getWorlds().contains(one.getName()))
		    rm.add(plugin.getIM(this, "real"), plugin.getIM(this, "realTime"));

		rm.show(sender);
	    }

	    return true;
	}

	// Only the read-only path above runs without command_time_edit; a missing permission ends with
	// null.
	if (!PermissionsManager.CMIPerm.command_time_edit.hasPermission(sender, true))
	    return null;

	// Only the last argument can name the world. "/time 1pm Survival" targets Survival, while
	// "/time 1pm" finds no world called "1pm" and falls back to the player's world.
	if (args[args.length - 1].equalsIgnoreCase("all"))
	    worlds.addAll(Bukkit.getWorlds());
	else {
	    World world = Bukkit.getWorld(args[args.length - 1]);
	    if (world != null)
		worlds.add(world);
	}

	if (worlds.isEmpty() && sender instanceof Player)
	    worlds.add((((Player) sender).getWorld()));

	// Only a console sender can reach this point with an empty list, because player senders were
	// given their own world just above.
	if (worlds.isEmpty()) {
	    sender.sendMessage(plugin.getLM().getMessage("info.NoWorld"));
	    return null;
	}

	// The same action from args[0] is applied to every collected world, and each world gets its
	// own result message.
	for (World one : worlds) {
	    // Should freeze time
	    if (args[0].equalsIgnoreCase("freeze")) {
		plugin.info(this, sender, "gotfrozen", "[world]", one.getName());
		one.setGameRuleValue("doDaylightCycle", "false");
		continue;
		// Should unfreeze time
	    } else if (args[0].equalsIgnoreCase("unfreeze")) {
		plugin.info(this, sender, "gotunfrozen", "[world]", one.getName());
		one.setGameRuleValue("doDaylightCycle", "true");
		continue;
		// Should set day time
	    } else if (args[0].equalsIgnoreCase("day")) {
		// Day, night, morning and dusk use tick values read from the config manager.
		timeSet(plugin, sender, plugin.getTimeManager().setTime(one, plugin.getConfigManager().TimeDay, Smooth), one);
		continue;
		// Should set night time
	    } else if (args[0].equalsIgnoreCase("night")) {
		timeSet(plugin, sender, plugin.getTimeManager().setTime(one, plugin.getConfigManager().TimeNight, Smooth), one);
		continue;
		// Should set morning time
	    } else if (args[0].equalsIgnoreCase("morning")) {
		timeSet(plugin, sender, plugin.getTimeManager().setTime(one, plugin.getConfigManager().TimeMorning, Smooth), one);
		continue;
		// Should set dusk time
	    } else if (args[0].equalsIgnoreCase("dusk")) {
		timeSet(plugin, sender, plugin.getTimeManager().setTime(one, plugin.getConfigManager().TimeDusk, Smooth), one);
		continue;
		// Should add to current time
	    } else if (args[0].equalsIgnoreCase("add") && args.length > 1) {
		// The current tick time is turned into a 24h string and parsed back into a TimeInfo. The
		// offset is then added field by field. For example, 13:50:00 plus 0:30 gives minutes set
		// to 80, and the raw fields are passed to setTime as they are.
		String currentTime = plugin.getTimeManager().to24hour(one.getTime());
		TimeInfo tiCurrent = plugin.getTimeManager().stringToTimeInfo(currentTime);
		TimeInfo tiAdd = plugin.getTimeManager().stringToTimeInfo(args[1]);
		tiCurrent.setHours(tiCurrent.getHours() + tiAdd.getHours());
		tiCurrent.setMinutes(tiCurrent.getMinutes() + tiAdd.getMinutes());
		tiCurrent.setSeconds(tiCurrent.getSeconds() + tiAdd.getSeconds());
		timeSet(plugin, sender, plugin.getTimeManager().setTime(one, tiCurrent, Smooth), one);
		continue;
		// Should take from current time
	    } else if (args[0].equalsIgnoreCase("take") && args.length > 1) {
		String currentTime = plugin.getTimeManager().to24hour(one.getTime());
		TimeInfo tiCurrent = plugin.getTimeManager().stringToTimeInfo(currentTime);
		TimeInfo tiMinus = plugin.getTimeManager().stringToTimeInfo(args[1]);
		tiCurrent.setHours(tiCurrent.getHours() - tiMinus.getHours());
		tiCurrent.setMinutes(tiCurrent.getMinutes() - tiMinus.getMinutes());
		tiCurrent.setSeconds(tiCurrent.getSeconds() - tiMinus.getSeconds());
		timeSet(plugin, sender, plugin.getTimeManager().setTime(one, tiCurrent, Smooth), one);
		continue;
		// Should set time to real world time
	    } else if (args[0].equalsIgnoreCase("realtime")) {
		// "realtime" copies the server's local clock as HH:mm:ss and always sets it without
		// smoothing.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String time = sdf.format(Calendar.getInstance().getTime());
		timeSet(plugin, sender, plugin.getTimeManager().setTime(one, time, false), one);
		continue;
		// Should set auto time by real world time
	    } else if (args[0].equalsIgnoreCase("autorealtime")) {
		// "autorealtime" with no sub-argument behaves like "start".
		if (args.length > 1 && args[1].equalsIgnoreCase("start") || args.length == 1) {
		    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		    String time = sdf.format(Calendar.getInstance().getTime());
		    // The world's own cycle is frozen so that only the sync keeps its clock moving, and
		    // the time is first set to the current wall clock.
		    one.setGameRuleValue("doDaylightCycle", "false");
		    plugin.getTimeManager().setTime(one, time, false);
		    // The world is added only once, and the list is written back to Time.AutoTime.Worlds
		    // so the setting is saved in the config.
		    if (!plugin.getTimeManager().getWorlds().contains(one.getName())) {
			plugin.getTimeManager().getWorlds().add(one.getName());
			plugin.getConfigManager().ChangeConfig("Time.AutoTime.Worlds", plugin.getTimeManager().getWorlds());
		    }
		    plugin.getTimeManager().runTimer();
		    sender.sendMessage(plugin.getLM().getMessage("command.time.info.autorealstart", "[world]", one.getName()));
		    continue;

		} else if (args.length > 1 && args[1].equalsIgnoreCase("stop")) {

		    // Stopping removes the world, saves the list and re-enables the daylight cycle.
		    plugin.getTimeManager().getWorlds().remove(one.getName());
		    plugin.getConfigManager().ChangeConfig("Time.AutoTime.Worlds", plugin.getTimeManager().getWorlds());
		    one.setGameRuleValue("doDaylightCycle", "true");
		    plugin.info(this, sender, "autorealstop", "[world]", one.getName());
		    continue;
		}

		// Sub-arguments other than start or stop do nothing for this world.
		continue;
	    }

	    // Trying to apply time 24h/12h/ticks
	    timeSet(plugin, sender, plugin.getTimeManager().setTime(one, args[0], Smooth), one);

	}
	return true;
    }

    /**
     * The world is passed in only to name it and to read its frozen and real-time state for the
     * suffixes.
     */
    private void timeSet(CMI plugin, CommandSender sender, long time, World one) {
	// -1 is the failure value that setTime returns.
	if (time == -1l) {
	    plugin.info(this, sender, "cantset");
	    return;
	}
	String message = plugin.getIM(this, "setto", "[24h]", plugin.getTimeManager().to24hour(time), "[12h]", plugin.getTimeManager().to12hour(time), "[ticks]", time, "[world]", one
	    .getName());

	// The suffixes are appended as plain text, without the hover text that report mode adds.
	message += one.getGameRuleValue("doDaylightCycle").equalsIgnoreCase("false") ? plugin.getIM(this, "frozen") : "";
	message += plugin.getTimeManager().getWorlds().contains(one.getName()) ? plugin.getIM(this, "real") : "";
	sender.sendMessage(message);

    }
}
