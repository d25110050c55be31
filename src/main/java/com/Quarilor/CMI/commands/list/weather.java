/*
 * Sets or reports the weather of one or more worlds. Each argument is classified in a single pass
 * as a world selector, a weather type, lock, or a duration. The chosen worlds then get storm and
 * thunder state with a duration in ticks, and each world's resulting state is reported. With no
 * arguments from a player, or a single world argument from console, it only reports the current
 * weather.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;
import com.Quarilor.CMI.utils.TimeManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class weather implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        // currentState serves both the status report and the confirmation after a change.
        config.get("currentState", "&6[world] &e-> &6[weather] &efor next &6[time]");

        config.get("sunny", "sunny");
        config.get("rainy", "rainy");
        config.get("thundering", "thundering");
    }

    @Override
    @CAnnotation(priority = 235, info = "&eControls server weather", args = "(sun/rain/storm) (lock/duration) (worldName/all)", tab = {
	    "worlds",
	    "3600" }, explanation = { "Extra time formats can have: s/m/h/d/w/M/Y", "Example:", "/sun",
		    "/rain", "/storm", "/sun lock", "/sun 120", "/sun Lt_Craft", "/sun 1h", "/sun 10m" }, regVar = {
			    0,
			    1,
			    2,
			    3 }, consoleVar = { 1, 2, 3 }, alias = true, customAlias = {
				    "!+sun:sun",
				    "!+rain:rain",
				    "!+storm:storm" }, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	List<World> cworlds = new ArrayList<World>();

	WeatherType type = null;
	boolean thunder = false;
	// The default duration is 3600 seconds; it is converted to ticks further down.
	Long time = (long) 3600;

	for (String one : args) {

	    if (one.equalsIgnoreCase("all")) {
		cworlds.addAll(Bukkit.getWorlds());
		continue;
	    }

	    // Once all or one world has been matched, the list is no longer empty. Later world names
	    // are then not looked up and fall through to the weather and duration checks.
	    if (cworlds.isEmpty()) {
		World w = plugin.getUtilManager().getWorld(one);
		if (w != null) {
		    cworlds.add(w);
		    continue;
		}
	    }
	    if (one.equalsIgnoreCase("sun") || one.equalsIgnoreCase("clear")) {
		type = WeatherType.CLEAR;
	    } else if (one.equalsIgnoreCase("rain") || one.equalsIgnoreCase("rainy")) {
		type = WeatherType.DOWNFALL;
	    } else if (one.equalsIgnoreCase("storm") || one.equalsIgnoreCase("thunder")) {
		type = WeatherType.DOWNFALL;
		thunder = true;
	    } else if (one.equalsIgnoreCase("lock")) {
		// lock stores Integer.MAX_VALUE, which also works as the marker that skips the
		// seconds-to-ticks conversion below.
		time = (long) Integer.MAX_VALUE;
	    } else {
		try {
		    // Any other text is tried as a time string such as 10m or 1h. Text that cannot be
		    // parsed is ignored and keeps the previous duration.
		    Long s = TimeManager.timeModifier.getTimeRangeFromString(one);
		    if (s != null)
			time = s;
		} catch (Exception e) {
		}
	    }
	}

	// A player who names no world acts on their own world; console must name one.
	if (cworlds.isEmpty() && sender instanceof Player)
	    cworlds.add(((Player) sender).getWorld());

	if (cworlds.isEmpty() && !(sender instanceof Player)) {
	    sender.sendMessage(plugin.getLM().getMessage("info.NoWorld"));
	    return null;
	}

	// Report-only mode applies to a player with no arguments, or to console with one argument that
	// selected worlds.
	if ((args.length == 0 && (sender instanceof Player)) || (args.length == 1 && !cworlds.isEmpty() && !(sender instanceof Player))) {
	    for (World world : cworlds) {
		// The remaining time comes from the thunder timer when thundering, otherwise from the
		// weather timer. Ticks are divided by 20 and then multiplied by 1000. For example, 24000
		// ticks becomes 1200 seconds, passed as 1200000 ms.
		Long timer = (long) world.getWeatherDuration();
		String w = "";
		if (world.hasStorm()) {
		    w = plugin.getIM(this, "rainy");
		} else {
		    w = plugin.getIM(this, "sunny");
		}
		if (world.isThundering()) {
		    timer = (long) world.getThunderDuration();
		    w = plugin.getIM(this, "thundering");
		}
		Long time12 = timer / 20;
		plugin.info(this, sender, "currentState", "[world]", world.getName(), "[weather]", w, "[time]",
			plugin.getTimeManager().to24hourShort(time12 * 1000));
	    }
	    return true;
	}

	if (cworlds.isEmpty()) {
	    sender.sendMessage(plugin.getLM().getMessage("info.NoWorld"));
	    return null;
	}

	// Seconds become ticks: 120 gives 2400. The lock value is left as is, because multiplying it
	// would exceed the int range that intValue passes to the world.
	if (time != Integer.MAX_VALUE)
	    time = time * 20;

	// A negative result falls back to 3600. Because the conversion has already happened, this
	// means 3600 ticks, not seconds.
	if (time < 0)
	    time = (long) 3600;

	for (World world : cworlds) {

	    // type is filled in once, from the first world's storm state, and that value then applies
	    // to every later world too.
	    if (type == null)
		type = world.hasStorm() ? WeatherType.DOWNFALL : WeatherType.CLEAR;

	    world.setStorm(type == WeatherType.DOWNFALL ? true : false);
	    world.setWeatherDuration(time.intValue());

	    // Thunder forces the storm on. A zero duration leaves the thunder timer as it was. Without
	    // thunder, both thundering and its timer are cleared.
	    if (thunder) {
		world.setStorm(true);
		world.setThundering(true);
		if (time != 0)
		    world.setThunderDuration(time.intValue());
	    } else {
		world.setThundering(false);
		world.setThunderDuration(0);
	    }

	    String w = world.hasStorm() ? plugin.getIM(this, "rainy") : plugin.getIM(this, "sunny");

	    // Separate value for display so the duration applied to the next world stays unchanged
	    Long shown = time;
	    // When the world is thundering, the reported time comes from its thunder timer rather than
	    // the requested duration.
	    if (world.isThundering()) {
		shown = (long) world.getThunderDuration();
		w = plugin.getLM().getMessage("command.weather.info.thundering");
	    }

	    shown = shown / 20;
	    plugin.info(this, sender, "currentState", "[world]", world.getName(), "[weather]", w, "[time]",
		    plugin.getTimeManager().to24hourShort(shown * 1000));
	}
	return true;
    }
}
