/*
 * Shows, sets or resets a player's personal weather. perform sorts each argument into the silent
 * flag, a weather keyword, reset, or a player name, and then resolves the target. With no weather
 * and no reset given, it reports the current weather; otherwise it sets or resets it, telling the
 * sender and, unless silenced, the target.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.Snd;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.Locale.LC;
import com.Quarilor.CMI.Modules.Permissions.PermissionsManager;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.WeatherType;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class pweather implements Cmd {

    @Override
    public void getExtra(ConfigReader c) {

	c.get("check", "&ePersonal weather: &6[weather]");
	c.get("gotreseted", "&6[playerDisplayName] &eweather has been reset");
	c.get("setto", "&ePersonal weather set to &6[weather] &efor &6[playerDisplayName]");
	c.get("gotset", "&eYour personal weather set to &6[weather]");
	c.get("reset", "&eWeather reset");

    }

    @Override
    @CAnnotation(others = true, regVar = { 0, 1, 2, 3 }, consoleVar = { 2, 3 }, alias = true, priority = 235, info = "&eControls player weather",
    args = "(playerName) [sun/rain/reset] (-s)",
    tab = "playername%%sun%%rain",
    explanation = {})
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

	WeatherType toSet = null;
	boolean silent = false;
	String PlayerName = null;
	boolean reset = false;

	// "-s" counts only with the silent permission. sun/clear map to CLEAR, rain/rainy to DOWNFALL,
	// and any other word becomes the player name, with the last one winning.
	for (String one : args) {
	    if (one.equalsIgnoreCase("-s")) {
		if (PermissionsManager.CMIPerm.command_silent.hasPermission(sender))
		    silent = true;
	    }

	    else if (one.equalsIgnoreCase("sun") || one.equalsIgnoreCase("clear"))
		toSet = WeatherType.CLEAR;
	    else if (one.equalsIgnoreCase("rain") || one.equalsIgnoreCase("rainy"))
		toSet = WeatherType.DOWNFALL;
	    else if (one.equalsIgnoreCase("reset"))
		reset = true;
	    else
		PlayerName = one;
	}

	Player player = plugin.getTarget(sender, PlayerName, this);
	if (player == null) {
	    return null;
	}

	// With neither a weather nor reset given, the current weather is reported; a null weather
	// shows as not set.
	if (toSet == null && !reset) {
	    WeatherType current = player.getPlayerWeather();
	    if (current != null) {
		plugin.info(this, sender, "check", "[weather]", current.equals(WeatherType.CLEAR) ? plugin.getIM("weather", "sunny") : plugin.getIM("weather", "rainy"));
	    } else {
		plugin.info(this, sender, "check", "[weather]", plugin.getMsg(LC.info_notSet));
	    }

	    return true;
	}

	Snd snd = new Snd();
	snd.setSender(sender);
	snd.setTarget(player);

	// When reset and a weather are both given, reset wins, because the set branch requires reset
	// to be false.
	if (!reset && toSet != null) {
	    // Names are compared ignoring case. A player setting their own weather gets "gotset";
	    // otherwise the sender gets "setto" and the target gets "gotset" unless silent.
	    if (sender.getName().equalsIgnoreCase(player.getName())) {
		plugin.info(this, sender, "gotset", "[weather]", toSet.equals(WeatherType.CLEAR) ? plugin.getIM("weather", "sunny") : plugin.getIM("weather", "rainy"), snd);
	    } else {
		plugin.info(this, sender, "setto", "[weather]", toSet.equals(WeatherType.CLEAR) ? plugin.getIM("weather", "sunny") : plugin.getIM("weather", "rainy"), snd);
		if (!silent)
		    plugin.info(this, player, "gotset", "[weather]", toSet.equals(WeatherType.CLEAR) ? plugin.getIM("weather", "sunny") : plugin.getIM("weather", "rainy"), snd);
	    }
	    player.setPlayerWeather(toSet);
	} else {
	    if (sender.getName().equalsIgnoreCase(player.getName())) {
		plugin.info(this, sender, "reset", snd);
	    } else {
		plugin.info(this, sender, "reset", snd);
		if (!silent)
		    plugin.info(this, player, "reset", snd);
	    }
	    player.resetPlayerWeather();
	}

	return true;
    }

}
